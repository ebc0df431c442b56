package com.kwai.sdk.allin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kuaishou.android.vader.uploader.LogBatch;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.LogImpl;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.ReportEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * A report made at the top (SDKReport, through LogImpl, which loads the Kanas back end by name)
 * goes through Kanas and vader (SQLite, channel) to the stand-in log server as an upload batch, and
 * decodes back to the same event; so does a crash from the crash path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KanasUploadTest {

    @SuppressWarnings("unchecked")
    private static ReportEvent waitFor(StubServer server, String wanted) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            List<LogBatch> batches = (List<LogBatch>) server.state.get("log.batches");
            if (batches != null) {
                for (LogBatch batch : batches) {
                    for (LogBatch.Log log : batch.logs) {
                        ReportEvent event = ReportEvent.parseFrom(log.payload);
                        if (event.toString().contains(wanted)) {
                            return event;
                        }
                    }
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void realtimeTaskAndCrashReachTheLogServer() throws Exception {
        StubServer server = StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        Flog.initCrash(app);
        assertNotNull("Kanas started", Kanas.get().getConfig());

        Map<String, String> params = new HashMap<>();
        params.put("k", "v");
        SDKReport.report("kanas_test_action", params);
        ReportEvent task = waitFor(server, "kanas_test_action");
        assertNotNull("task event uploaded", task);
        assertEquals("kanas_test_action", task.eventPackage.taskEvent.elementPackage.action);
        assertTrue(task.eventPackage.taskEvent.sessionId.startsWith("sessionId"));
        assertTrue(task.eventPackage.taskEvent.elementPackage.params.contains("\"k\":\"v\""));
        assertEquals("ZT_GAME", task.sdkName);

        LogImpl.getInstance().unCaughtException(Thread.currentThread(), new IllegalStateException("kanas_test_crash"));
        ReportEvent crash = waitFor(server, "kanas_test_crash");
        assertNotNull("crash uploaded", crash);
        assertEquals(1, crash.exceptionType);
        assertTrue(crash.exceptionMessage.contains("IllegalStateException"));
    }
}
