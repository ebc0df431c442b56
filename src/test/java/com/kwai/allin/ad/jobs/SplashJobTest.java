/*
 * Checks when the splash appears, all in one session, by driving the start-up task, direct show
 * calls and background returns while watching which SplashContainActivity is started.
 * Pangolin.loadErrorCode decides whether the preload can refill the cache after each show. The
 * cache size for type 4 and Pangolin's show count tell whether a splash was used up and shown.
 * showAndClose lets a started splash time itself out. backgroundAndBack replays a trip to the
 * background on the game activity.
 */
package com.kwai.allin.ad.jobs;

import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.api.Pangolin;
import com.kwai.allin.ad.api.PangolinSplashHolder;
import com.kwai.allin.ad.auto.task.SplashTask;
import com.kwai.allin.ad.preload.ADPreloadManager;

import org.cocos2dx.javascript.MySDKWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The splash (MySDKWrapper.showSplashAd) shows only a splash the preload has cached; after
 * openSplashAutoShow a return from the background (App2HomeEvent) shows the cached splash.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
// one run of the app in a sandbox of its own (see AdSession)
@Config(instrumentedPackages = {"com.kwai.allin.ad", "com.kwai.common.internal.event"})
public class SplashJobTest {

    @Test
    public void splashShowsOnlyWhenCachedAndOnHotStart() throws Exception {
        final AdSession s = AdSession.start();
        // Each check moves the clock 500 ms so preload timers run; type 4 is the splash cache.
        AdSession.Condition cached = new AdSession.Condition() {
            @Override
            public boolean holds() {
                s.advance(500);
                return ADPreloadManager.getCacheSuccessVideoSize(4) > 0;
            }
        };
        s.waitFor("a cached splash", cached);
        // the game turned the start-up splash off, so the start-up task opens none, cache or not
        new SplashTask().run();
        // nextStarted returns null when no SplashContainActivity was asked for.
        assertNull(s.nextStarted(SplashContainActivity.class));

        // the network has nothing more to give, so the shown splash is not replaced
        Pangolin.loadErrorCode = 20001;
        // The shows are counted from here, so the asserts below see one show, then two.
        int shows = Pangolin.SHOWS.get();
        MySDKWrapper.showSplashAd("1");
        s.settle();
        showAndClose(s);
        assertEquals(shows + 1, Pangolin.SHOWS.get());
        // The one cached splash was used up and, with loads failing, the cache stays empty.
        assertEquals(0, ADPreloadManager.getCacheSuccessVideoSize(4));

        // With the cache empty the direct call opens nothing.
        MySDKWrapper.showSplashAd("2");
        s.settle();
        assertNull(s.nextStarted(SplashContainActivity.class));

        // from now on the game wants a splash on each return; nothing is cached yet
        Pangolin.loadErrorCode = 0;
        // Turning auto-show on does not itself open a splash.
        MySDKWrapper.openSplashAutoShow();
        s.settle();
        assertNull(s.nextStarted(SplashContainActivity.class));
        // the first return finds no splash, and the foreground preload caches one
        backgroundAndBack(s);
        assertNull(s.nextStarted(SplashContainActivity.class));
        s.waitFor("a cached splash", cached);
        // the next return shows it
        backgroundAndBack(s);
        showAndClose(s);
        assertEquals(shows + 2, Pangolin.SHOWS.get());
    }

    /** The splash container the ad started shows the splash, which closes it after its time. */
    private static void showAndClose(AdSession s) throws Exception {
        // Drives the splash activity the SDK started, through the same session clock.
        ActivityController<SplashContainActivity> splash = s.launch(SplashContainActivity.class);
        s.settle();
        // A 500 ms margin past PangolinSplashHolder.SHOW_TIME lets the holder's close fire.
        s.advance(PangolinSplashHolder.SHOW_TIME + 500);
        s.settle();
        // isFinishing shows that the holder itself finished the activity, and the controller then
        // takes it through destroy so no splash stays alive for the next show.
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        s.settle();
    }

    /** The player leaves the game for a few seconds and comes back. */
    private static void backgroundAndBack(AdSession s) throws Exception {
        // Pausing and stopping the game activity sends the app to the background.
        s.game.pause().stop();
        s.settle();
        s.advance(3000);
        // restart, start, resume is the order a stopped activity comes back in, which counts as a
        // return.
        s.game.restart().start().resume();
        s.settle();
    }
}
