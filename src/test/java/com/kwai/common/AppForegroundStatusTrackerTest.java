/*
 * Registers an AppForegroundStatusTracker on the application and drives one Activity through its
 * lifecycle. One listener records each foreground change; the other, registered through the same
 * method, records forwarded lifecycle calls. The test checks the foreground flag, the current
 * activity and both records as the activity starts, stops and is destroyed. The tracker is
 * unregistered at the end.
 */
package com.kwai.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracker, registered for the application's activity callbacks, reports foreground and
 * background changes, knows the foreground activity and passes lifecycle calls on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppForegroundStatusTrackerTest {

    @Test
    public void foregroundFollowsStartedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        AppForegroundStatusTracker tracker = new AppForegroundStatusTracker();
        // Without this registration the tracker gets no activity callbacks and would stay in the
        // background.
        app.registerActivityLifecycleCallbacks(tracker);
        final List<Boolean> changes = new ArrayList<>();
        tracker.registerForegroundChangeListener(new AppForegroundStatusTracker.AppForegroundChangeListener() {
            @Override
            public void onForegroundChanged(boolean foreground, int count, long elapsedRealtime, Activity activity) {
                changes.add(foreground);
            }
        });
        final List<String> lifecycle = new ArrayList<>();
        // The same register method also takes an ActivityLifeCycleListenerImpl, which is given the
        // forwarded create, resume and destroy calls.
        tracker.registerForegroundChangeListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onCreate(Activity activity) {
                lifecycle.add("create");
            }

            @Override
            public void onResume(Activity activity) {
                lifecycle.add("resume");
            }

            @Override
            public void onDestroy(Activity activity) {
                lifecycle.add("destroy");
            }
        });
        try {
            // With no activity started, the app starts out in the background.
            assertFalse(tracker.isAppForground());

            // setup runs create, start and resume, which makes one started activity and exactly
            // one change to true.
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            assertTrue(tracker.isAppForground());
            assertSame(controller.get(), tracker.getCurrentForegroundActivity());
            assertEquals(1, changes.size());
            assertTrue(changes.get(0));

            // After stop no activity is started, so the change to false is reported and the
            // current activity is cleared to null.
            controller.pause().stop();
            assertFalse(tracker.isAppForground());
            assertEquals(2, changes.size());
            assertFalse(changes.get(1));
            assertNull(tracker.getCurrentForegroundActivity());

            controller.destroy();
            // create must come first and destroy last, with a resume between them.
            assertEquals("create", lifecycle.get(0));
            assertTrue(lifecycle.contains("resume"));
            assertEquals("destroy", lifecycle.get(lifecycle.size() - 1));
        } finally {
            // Unregistering in finally keeps the tracker off the application even when an assert
            // fails.
            app.unregisterActivityLifecycleCallbacks(tracker);
        }
    }
}
