/*
 * Reports one CDN download through AllInSDKClient and polls the server's uploaded log batches
 * until an event holding the report's first argument appears. The app, downloader services and
 * game activity are set up before the report so that the SDK client can upload. waitFor decodes
 * every log payload on each pass and gives up after 20 s. The found event's action and params are
 * then checked.
 */
package com.kwai.common.internal.download;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.kuaishou.android.vader.uploader.LogBatch;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.kanas.ReportEvent;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.HostServices;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import stubserver.StubServer;

/**
 * A CDN download the game reports (AllInSDKClient, through the SDK client, to CDNDownloadTask's
 * 15-field report) reaches the stand-in log server as the allin_sdk_cdn_download event with the
 * game's values.
 */
@RunWith(RobolectricTestRunner.class)
// The app is made on first use, so the server stand-in is up before AllInApplication starts.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CDNReportTest {

    /**
     * The state map holds plain objects, so the batch list is cast unchecked.
     */
    @SuppressWarnings("unchecked")
    private static ReportEvent waitFor(StubServer server, String wanted) throws Exception {
        // 200 passes of 100 ms, about 20 s in all.
        for (int i = 0; i < 200; i++) {
            // Reread each pass because uploads keep adding batches.
            List<LogBatch> batches = (List<LogBatch>) server.state.get("log.batches");
            if (batches != null) {
                for (LogBatch batch : batches) {
                    for (LogBatch.Log log : batch.logs) {
                        // Each log payload is decoded as a ReportEvent so that its text can be
                        // searched.
                        ReportEvent event = ReportEvent.parseFrom(log.payload);
                        // The first event whose text holds the wanted string is returned.
                        if (event.toString().contains(wanted)) {
                            return event;
                        }
                    }
                }
            }
            // Idling the main looper lets queued upload work run between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // null on time out, which makes the assertNotNull below fail with its message.
        return null;
    }

    @Test
    public void cdnDownloadReportIsSent() throws Exception {
        // Fetched before the app is first used, so the server is already up when the app starts.
        StubServer server = StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        KwaiGameSDK.setApplicationContext(app);
        HostServices.bindDownloaderServices(app);
        // The game activity must be set up before the report can be passed on.
        Robolectric.buildActivity(AppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The first argument is the id the search and the file_id check below use; the status and
        // resource type come back as their names.
        AllInSDKClient.onCDNResourceDownloadReport("ctx-cdn-7", "res-42", "hero.png",
                "https://cdn.example/res/hero.png", DownloadStatusType.SUCCESS, "v3", 2048L,
                DownloadResourceType.IMAGE, 2048L, 35L, 1700000000000L, 0, "ok");

        ReportEvent event = waitFor(server, "ctx-cdn-7");
        assertNotNull("CDN report uploaded", event);
        String action = event.eventPackage.taskEvent.elementPackage.action;
        String params = event.eventPackage.taskEvent.elementPackage.params;
        // The action and params are read from the decoded event's element package.
        assertTrue(action, "allin_sdk_cdn_download".equals(action));
        assertTrue(params, params.contains("\"file_id\":\"ctx-cdn-7\""));
        assertTrue(params, params.contains("\"download_status\":\"SUCCESS\""));
        assertTrue(params, params.contains("\"res_type\":\"IMAGE\""));
    }
}
