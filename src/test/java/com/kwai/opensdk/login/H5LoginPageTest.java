/*
 * Checks under Robolectric that a KwaiH5LoginView frame stacked in a FrameViewContainer reports a
 * cancel to the frame beneath it when the user backs out. The setup installs the application
 * context and the lifecycle manager before it builds the activity. The test then stacks a
 * recording frame and the page above it, closes the page and reads what the recording frame
 * received.
 */
package com.kwai.opensdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.KwaiH5LoginView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Closing the authorization page (a KwaiH5LoginView frame over the login frame) hands a cancel
 * for its request code to the frame below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5LoginPageTest {
    private StubServer server;
    private Activity activity;

    /** Stands for the login screen: records the result handed to it. */
    static class BelowFrame extends FrameView {
        /**
         * Starts at -1, so a frame that never received a result differs from one that was handed
         * the 1000 request code.
         */
        int requestCode = -1;
        int resultCode;
        Intent data;
        private final View view;

        BelowFrame(Activity activity) {
            super(activity, null);
            view = new FrameLayout(activity);
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @Before
    public void setUp() {
        server = StubServer.get();
        Application app = RuntimeEnvironment.getApplication();
        GlobalData.setContext(app);
        // Registered before the activity is built, so the lifecycle manager gets that activity's
        // creation and start callbacks.
        app.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void closingThePageCancelsToTheFrameBelow() {
        BelowFrame below = new BelowFrame(activity);
        FrameViewContainer container = FrameViewContainer.newInstance(activity);
        container.addFrame(below);
        Bundle args = new Bundle();
        args.putString(KwaiH5LoginView.EXTRA_URL, server.url() + "/oauth2/authorize?redirect_uri=x");
        KwaiH5LoginView page = new KwaiH5LoginView(activity, args);
        // The request code the page must hand back to the frame below, set before the page joins
        // the container.
        page.setRequest(1000);
        container.addFrame(page);
        // Back and then finish stand for a user leaving the page. The result must reach the frame
        // below at once, because the asserts follow with no wait.
        page.onBackPressed();
        page.finish();
        assertEquals(1000, below.requestCode);
        assertEquals(Activity.RESULT_CANCELED, below.resultCode);
        assertNull(below.data);
    }
}
