package com.kwai.opensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.kwai.allin.ad.AdImpl;
import com.kwai.common.AllInExitListener;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.sdk.KwaiSDK;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.HostServices;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The app starts through the real chain: AllInApplication, AppActivity, the SDK client loaded by
 * name, the plugins named in assets/allin_plugin_config.xml, init reaching onSuccess("ks").
 */
@RunWith(RobolectricTestRunner.class)
// The app is made on first use, so the server stand-in is up before AllInApplication starts.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartUpTest {

    private static final String APP_ID = "demo_app_001";

    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        StubServer.get();
        app = RuntimeEnvironment.getApplication();
        // The client's start-up runs once per process; later tests get a fresh Application.
        GlobalData.setContext(app);
        KwaiGameSDK.setApplicationContext(app);
        HostServices.bindDownloaderServices(app);
        // closeFloat's mark is process-wide: cleared so this start is the one that sets it
        ReflectionHelpers.setStaticField(KwaiSDK.class, "isClose", false);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
    }

    @Test
    public void appStartsAndInitReportsTheChannel() {
        // the game's own init (AppActivity -> MySDKWrapper -> KwaiSDK) reached its onSuccess,
        // which closes the float
        boolean gameSuccess = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("blcj")) {
            gameSuccess |= item.msg.startsWith("onSuccess");
        }
        assertTrue(gameSuccess);
        assertTrue((Boolean) ReflectionHelpers.getStaticField(KwaiSDK.class, "isClose"));

        ISdk sdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        assertTrue(sdk instanceof KwaiSDK);
        assertSame(sdk, PluginsManager.getInstance().getPluginInstance(ISdk.class));
        boolean adPlugin = false;
        for (IPlugin plugin : PluginsManager.getInstance().getPluginList(IPlugin.class)) {
            adPlugin |= plugin instanceof AdImpl;
        }
        assertTrue(adPlugin);

        // the channel the game's listener is given
        Result result = new Result();
        AllInSDKClient.init(true, result, "部落吃鸡", new int[0]);
        idle();
        assertEquals(Collections.singletonList("success ks"), result.events);
    }

    @Test
    public void initWithoutListenerIsRefused() {
        try {
            AllInSDKClient.init(true, null, "部落吃鸡", new int[0]);
            fail("a null listener must be refused");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("AllInSdkListener"));
        }
    }

    @Test
    public void initWithoutAppIdAnswers3004() {
        CommonConfig.getInstance().setAppId("");
        setConfigAppId("");
        try {
            Result result = new Result();
            AllInSDKClient.init(true, result, "部落吃鸡", new int[0]);
            idle();
            assertEquals(Collections.singletonList("error 3004"), result.events);
        } finally {
            setConfigAppId(APP_ID);
            CommonConfig.getInstance().setAppId(APP_ID);
        }
    }

    @Test
    public void appCreateWithoutAppIdStops() {
        setConfigAppId("");
        try {
            new SdkClient().onAppCreate(app);
            fail("onAppCreate must stop without kwai_app_id");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("kwai_app_id"));
        } finally {
            setConfigAppId(APP_ID);
        }
    }

    @Test
    public void exitAppLetsTheGameClose() {
        final List<Integer> codes = new ArrayList<Integer>();
        boolean handled = AllInSDKClient.exitApp(new AllInExitListener() {
            @Override
            public void onExit(int code) {
                codes.add(code);
            }
        });
        assertFalse(handled);
        idle();
        assertEquals(Collections.singletonList(4001), codes);
    }

    @Test
    public void aVideoIsSharedToThePartnerAppAsAContentUriItMayRead() throws Exception {
        File video = new File(app.getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{1, 2, 3});
        out.close();
        AllInSDKClient.share(game, video, "title", "extra");
        Intent sent;
        do {
            sent = shadowOf(app).getNextStartedActivity();
        } while (sent != null && !Intent.ACTION_SEND.equals(sent.getAction()));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Cursor served = app.getContentResolver().query(stream, null, null, null, null);
        assertTrue(served.moveToFirst());
        assertEquals(3, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        served.close();
    }

    /** The developer config's kwai_app_id, as the game's setChannelParams would set it. */
    private static void setConfigAppId(String appId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("kwai_app_id", appId);
        GlobalData.setProperties(params);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Result implements AllInInitListener {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onSuccess(String channel) {
            events.add("success " + channel);
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error " + code);
        }
    }
}
