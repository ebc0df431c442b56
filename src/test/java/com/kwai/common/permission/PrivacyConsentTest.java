package com.kwai.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.TaskDespatchManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * With the privacy remind on, the remind dialog asks for consent; agreeing saves it and tells the
 * SDK's own privacy listener (even with no other listener registered) and every task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyConsentTest {

    @Test
    public void agreeingIsSavedAndFannedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KwaiGameSDK.initMain(activity);

        final AtomicInteger sdkAgree = new AtomicInteger();
        final AtomicInteger taskAgree = new AtomicInteger();
        TaskDespatchManager.addTask(new TaskDespatchManager.Task() {
            @Override
            public void onPrivacyAgree() {
                taskAgree.incrementAndGet();
            }
        });
        PermissionRemindManager manager = PermissionRemindManager.getInstance();
        manager.setPrivacyAgreeState(false);
        manager.setSdkIsInit(false);
        // the config asks for the remind; the SDK's listener waits for consent
        manager.setPrivacyRemind(true);
        manager.setAllinPrivacyAgreeListener(new PermissionRemindManager.PermissionAgreeClickListener() {
            @Override
            public void onAgree() {
                sdkAgree.incrementAndGet();
            }
        });
        manager.setSdkIsInit(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, sdkAgree.get());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(manager.getPrivacyAgreeState());
        View positive = dialog.findViewById(app.getResources().getIdentifier("tv_positive", "id", app.getPackageName()));
        positive.performClick();
        for (int i = 0; i < 40 && (sdkAgree.get() == 0 || taskAgree.get() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(manager.getPrivacyAgreeState());
        assertEquals(1, sdkAgree.get());
        assertTrue(taskAgree.get() >= 1);
    }
}
