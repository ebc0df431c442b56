/*
 * Checks KwaiEventCenter's dispatch to handlers registered by event interface. Each handler counts
 * its calls, and post(type) gives back an object of that interface whose calls reach the
 * registered handlers of that type. The tests cover type filtering, unregistering, a handler that
 * throws, and foreground and background events from ActivityLifeCycleManager. Handlers are
 * unregistered in finally so that the shared center keeps none of them.
 */
package com.kwai.common.internal.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;

import com.kwai.common.ActivityLifeCycleManager;

import com.kwai.common.internal.event.event.App2HomeEvent;
import com.kwai.common.internal.event.event.LogoutEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * An event posted through KwaiEventCenter reaches the registered handlers of its type, and only
 * while they are registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwaiEventCenterTest {

    /**
     * Counts logout calls it receives through the center.
     */
    private static class LogoutHandler extends KwaiEventHandler implements LogoutEvent {
        int logouts;

        @Override
        public void logout() {
            logouts++;
        }
    }

    /**
     * Counts foreground and background calls separately.
     */
    private static class HomeHandler extends KwaiEventHandler implements App2HomeEvent {
        int foregrounds;
        int backgrounds;

        @Override
        public void foreground() {
            foregrounds++;
        }

        @Override
        public void background() {
            backgrounds++;
        }
    }

    /**
     * Throws on every logout, to show that the other handlers are still called.
     */
    private static class FailingHandler extends KwaiEventHandler implements LogoutEvent {
        @Override
        public void logout() {
            throw new IllegalStateException("handler failure");
        }
    }

    @Test
    public void postReachesEveryRegisteredHandlerOfThatType() {
        LogoutHandler first = new LogoutHandler();
        LogoutHandler second = new LogoutHandler();
        HomeHandler home = new HomeHandler();
        first.register();
        second.register();
        home.register();
        try {
            // post returns the LogoutEvent interface; calling logout on it reaches every
            // registered LogoutEvent handler.
            KwaiEventCenter.getInstance().post(LogoutEvent.class).logout();

            assertEquals(1, first.logouts);
            assertEquals(1, second.logouts);
            // The App2HomeEvent handler hears nothing of a logout.
            assertEquals(0, home.foregrounds + home.backgrounds);

            KwaiEventCenter.getInstance().post(App2HomeEvent.class).background();
            assertEquals(1, home.backgrounds);
            // The background post leaves the logout handlers untouched.
            assertEquals(1, first.logouts);
        } finally {
            first.unRegister();
            second.unRegister();
            home.unRegister();
        }
    }

    @Test
    public void unregisteredHandlerHearsNothing() {
        LogoutHandler handler = new LogoutHandler();
        handler.register();
        KwaiEventCenter.getInstance().post(LogoutEvent.class).logout();
        handler.unRegister();
        // After unRegister the second post is not delivered, so the count stays 1.
        KwaiEventCenter.getInstance().post(LogoutEvent.class).logout();

        assertEquals(1, handler.logouts);
    }

    @Test
    public void oneFailingHandlerDoesNotStopTheOthers() {
        FailingHandler failing = new FailingHandler();
        LogoutHandler handler = new LogoutHandler();
        failing.register();
        // The failing handler is registered first.
        handler.register();
        try {
            LogoutEvent poster = KwaiEventCenter.getInstance().post(LogoutEvent.class);
            assertNotNull(poster);
            poster.logout();
            // Despite the throw, the other handler is still called once.
            assertEquals(1, handler.logouts);
        } finally {
            failing.unRegister();
            handler.unRegister();
        }
    }

    @Test
    public void returningFromTheBackgroundPostsForeground() {
        Application app = RuntimeEnvironment.getApplication();
        // the manager is process-wide: activities earlier tests left started are not this app's
        ((List<?>) ReflectionHelpers.getField(ActivityLifeCycleManager.getInstance(), "activityList")).clear();
        // The manager posts App2HomeEvent from the activity callbacks it gets here.
        app.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        HomeHandler home = new HomeHandler();
        home.register();
        try {
            // The first start is the app's launch, not a return: the created activity is already
            // listed, so no foreground event.
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
            assertEquals(0, home.foregrounds + home.backgrounds);

            controller.pause().stop();
            // Stopping the only started activity posts background.
            assertEquals(1, home.backgrounds);

            controller.restart().start().resume();
            // Coming back from stop posts foreground.
            assertEquals(1, home.foregrounds);

            controller.pause().stop().destroy();
            // A second background is posted on the last stop, and the destroy after it adds none.
            assertEquals(2, home.backgrounds);
        } finally {
            home.unRegister();
            // The manager is removed from the app after the test, as the handler is.
            app.unregisterActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());
        }
    }
}
