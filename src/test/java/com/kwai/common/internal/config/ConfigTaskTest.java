/*
 * Checks ConfigTask's two sources of config. The developer config is read from the assets, and the
 * options are fetched from the server. Options are placed in the server's state before ConfigTask
 * runs. The test then checks the recorded request and what the getters return, including the
 * synchronously fetched ad config. The options entry is removed afterwards.
 */
package com.kwai.common.internal.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.ad.AdConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
 * ConfigTask fetches the options and the ad config from the stand-in server, and the getters give
 * back what was served for the app id of the developer config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTaskTest {

    /**
     * The shared server whose "config.options" entry this test sets and removes.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.get();
        // GlobalData needs the application context before properties or tasks are read.
        GlobalData.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Removing the options keeps them from reaching later tests that use the same server.
        server.state.remove("config.options");
    }

    @Test
    public void developerConfigIsReadFromTheAssets() {
        // The app id read from the assets is what the server requests are keyed by.
        assertEquals("demo_app_001", GlobalData.getPropertieByKey("kwai_app_id", ""));
        assertEquals("demo_app_001", CommonConfig.getInstance().getAppId());
        assertEquals("default", CommonConfig.getPublishAppMarketFromProfile());
    }

    @Test
    public void optionsAndAdConfigComeFromTheServer() throws Exception {
        Map<String, Object> options = new HashMap<>();
        options.put("feedback_enable", false);
        options.put("sms_type", "4321");
        options.put("pay_unsuited_os", "9,10");
        options.put("communication_operator", new JSONObject().put("1", new JSONObject().put("app_id", "cm")));
        // These options decide the feedback, SMS, pay OS and operator getters below.
        server.state.put("config.options", options);

        // Runs the fetch as at the main process start; the getters read what it stored.
        new ConfigTask().onAppStartMainProcess();

        List<StubServer.Call> calls = server.calls("/game/options");
        assertFalse(calls.isEmpty());
        // The newest options request must carry the app id from the developer config.
        assertEquals("demo_app_001", calls.get(calls.size() - 1).query.get("app_id"));
        assertTrue(ConfigTask.isABTestEnable());
        assertFalse(ConfigTask.isFeedBackEnable());
        assertFalse(CommonConfigManager.isFeedBackEnable());
        assertFalse(ConfigTask.isShowPrivacyDialog());
        assertEquals("4321", ConfigTask.getSMSType());
        // The passport SID is built from the app id.
        assertEquals("gamezt_demo_app_001.api", ConfigTask.getPassportSID());
        // The served "9,10" gives two OS versions.
        assertEquals(2, CommonConfigManager.getWechatPayBugOsVersion().size());
        assertTrue(CommonConfigManager.getCommunicationOperator().has("1"));

        AdConfig adConfig = ConfigTask.getAdConfigSync();
        assertNotNull(adConfig);
        // The ad config's type is 2, with two types; the drift for 2 maps key "4" to the splash
        // slot for this app id.
        assertEquals(2, adConfig.type);
        assertEquals(2, adConfig.types.size());
        assertEquals("splash_demo_app_001", adConfig.adDrifts.get(2).getString("4"));
    }
}
