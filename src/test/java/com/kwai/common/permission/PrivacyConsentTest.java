/*
 * Checks the privacy-consent path under Robolectric. A stub-server config turns the privacy remind
 * on, and the app and AppActivity start. The test polls until PermissionRemindManager reports the
 * remind, then sets the SDK listener and calls init. It then polls for a showing dialog and clicks
 * its positive button. Each polling step drains the main looper and also sleeps in real time,
 * because part of the work runs on other threads.
 */
package com.kwai.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.HostServices;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * With the privacy remind on in the server's config (read by the config task at app start), the
 * remind dialog asks for consent once the game's init succeeds; agreeing saves it and tells the
 * listener the game set through AllInSDKClient and every task.
 */
@RunWith(RobolectricTestRunner.class)
// The app is made on first use, so the server stand-in is up before AllInApplication starts.
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrivacyConsentTest {

    /**
     * Undoes both pieces of process-wide state the test sets, since the stub server and the
     * manager singleton live on across tests in one JVM.
     */
    @After
    public void tearDown() {
        // Left in place, every later app start in this JVM would read privacy_remind as true.
        StubServer.get().state.remove("config.options");
        // the manager outlives this app in the test JVM; the next app starts with the remind off
        PermissionRemindManager.getInstance().setPrivacyRemind(false);
    }

    /**
     * One polling step: runs everything queued on the paused main looper, then sleeps 50 ms of
     * real time so background threads can post more work.
     */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    @Test
    public void agreeingIsSavedAndFannedOut() throws Exception {
        StubServer server = StubServer.get();
        Map<String, Object> options = new HashMap<>();
        // Put into the server's state before getApplication below creates the app, so the config
        // read at start-up already carries it.
        options.put("privacy_remind", true);
        server.state.put("config.options", options);
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        KwaiGameSDK.setApplicationContext(app);
        HostServices.bindDownloaderServices(app);
        Robolectric.buildActivity(AppActivity.class).setup();

        final AtomicInteger sdkAgree = new AtomicInteger();
        final AtomicInteger taskAgree = new AtomicInteger();
        TaskDespatchManager.addTask(new TaskDespatchManager.Task() {
            @Override
            public void onPrivacyAgree() {
                taskAgree.incrementAndGet();
            }
        });
        // the config task reads the server's config at app start and applies it once the
        // permission hints arrive
        PermissionRemindManager manager = PermissionRemindManager.getInstance();
        // Polls up to 400 steps, at least 20 s given the 50 ms sleeps, until the config's remind
        // flag has been applied to the manager.
        for (int i = 0; i < 400 && !manager.isPrivacyRemind(); i++) {
            settle();
        }
        assertTrue("remind on from the config", manager.isPrivacyRemind());
        // Set before init so the listener is already registered when agree is clicked.
        AllInSDKClient.setPermissionListener(new PermissionRemindManager.PermissionAgreeClickListener() {
            @Override
            public void onAgree() {
                sdkAgree.incrementAndGet();
            }
        });
        AllInSDKClient.init(true, new AllInInitListener() {
            @Override
            public void onSuccess(String channel) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        }, "game", new int[0]);

        Dialog dialog = null;
        for (int i = 0; i < 400 && dialog == null; i++) {
            settle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // A dialog counts only while it is showing; a dismissed one returned by
            // getLatestDialog is treated as none and polling goes on.
            dialog = latest != null && latest.isShowing() ? latest : null;
        }
        assertNotNull("remind dialog shown", dialog);
        // Nothing is agreed before the click: the stored flag is still false and the SDK listener
        // has not fired.
        assertFalse(manager.getPrivacyAgreeState());
        assertEquals(0, sdkAgree.get());

        // The button id is resolved by name at runtime against the app package's resources.
        View positive = dialog.findViewById(app.getResources().getIdentifier("tv_positive", "id", app.getPackageName()));
        positive.performClick();
        // Waits up to 40 steps until both the SDK listener and the task have been called at least
        // once.
        for (int i = 0; i < 40 && (sdkAgree.get() == 0 || taskAgree.get() == 0); i++) {
            settle();
        }
        assertTrue(manager.getPrivacyAgreeState());
        assertEquals(1, sdkAgree.get());
        // The SDK listener must fire exactly once, while the task is only required to hear it at
        // least once.
        assertTrue(taskAgree.get() >= 1);
    }
}
