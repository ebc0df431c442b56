/*
 * Serves an AB config with two keys under different policies and reads them through
 * ABConfigClient. ConfigTask runs first, then the foreground AB task gives only the immediate key.
 * A new start of ABConfigTask brings in the key that waits for a cold start. The served entry is
 * removed after the test.
 */
package com.kwai.common.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.ConfigTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * AB values served by the stand-in are read back through ABConfigClient as their policy says:
 * immediately, or only after the next cold start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ABConfigPolicyTest {
    /**
     * The shared server whose state map holds what is served; the test edits "config.ab" only.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.get();
        // GlobalData needs the application context before any task runs.
        GlobalData.setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Removing the served AB config keeps it from reaching later tests that use the same
        // server.
        server.state.remove("config.ab");
    }

    @Test
    public void valuesFollowTheirPolicy() throws Exception {
        JSONObject ab = new JSONObject();
        // Policy 1 makes a value readable at once; policy 4 holds it until the next start.
        ab.put("now_key", new JSONObject().put("value", "a_1").put("policy", 1));
        ab.put("cold_key", new JSONObject().put("value", "b_2").put("policy", 4));
        server.state.put("config.ab", ab);
        // ConfigTask runs before the AB task, as at app start.
        new ConfigTask().onAppStartMainProcess();

        ABConfigTask.getInstance().onForegroundDelay20SecondMainProcess();
        assertEquals("a_1", ABConfigClient.getInstance().getValue("now_key"));
        // The policy-4 value has been fetched but is not yet readable.
        assertNull(ABConfigClient.getInstance().getValue("cold_key"));

        // the next start reads the saved config
        ABConfigTask.getInstance().onAppStartMainProcess();
        assertEquals("b_2", ABConfigClient.getInstance().getValue("cold_key"));
        // An unknown key reads as null.
        assertNull(ABConfigClient.getInstance().getValue("missing"));
    }
}
