/*
 * Drives a reward video while the ad config is off, with and without a network, and checks that
 * the local guaranteed ad stands in both times. The first show runs through the game's default
 * slots and records the refusal events before the local ad plays. The second show runs with no
 * active network and must reach the local ad without one load. Both rounds end in the same
 * rewarded script, and neither changes Pangolin's show count. watchLocalAd plays and closes
 * whichever local activity the SDK started.
 */
package com.kwai.allin.ad.jobs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.kwai.allin.ad.api.Pangolin;
import com.kwai.allin.ad.guaranteed.impl.GuaranteedVideoRewardActivity;

import org.cocos2dx.javascript.MySDKWrapper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without the ad server's config the game's own default slots (placeholders the network never
 * issued) are tried and refused, and the local guaranteed ad plays instead; without a network it
 * plays at once. Either way the script hears the reward as from any other reward video.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = FileUriImageViewShadow.class)
public class LocalAdFallbackJobTest {

    /**
     * The exact script the bridge queues when a rewarded close reaches the game; nextScript must
     * equal it character for character.
     */
    private static final String REWARDED = "cc.log(\"Javascript Java bridge!\");cc.jsbJava.closeRewardVideoAdCallback(true)";

    @Test
    public void withoutConfigOrNetworkTheLocalAdPlays() throws Exception {
        // The session starts with ad.config.off set, so the SDK has no served config and falls
        // back to the game's default slots.
        AdSession s = AdSession.start("ad.config.off", true);
        // Taken once and compared at the end, so neither local ad, with or without a network, may
        // count as a network show.
        int shows = Pangolin.SHOWS.get();

        MySDKWrapper.showRewardVideoAd("1");
        s.settle();
        s.event("allin_sdk_use_game_default_config", "ad_source");
        // The failure event must carry Pangolin.ERROR_UNKNOWN_SLOT, which shows the default slot
        // actually reached the network and was refused.
        s.event("allin_sdk_ad_load_failure", "\"error_code\":\"" + Pangolin.ERROR_UNKNOWN_SLOT + "\"");
        watchLocalAd(s, false);
        assertEquals(REWARDED, s.nextScript());

        ConnectivityManager connectivity = (ConnectivityManager) s.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report no connection for the second
        // show.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Taken after the first round, so the equality below covers only the offline show: no load
        // may be attempted.
        int loads = Pangolin.LOADS.get();
        MySDKWrapper.showRewardVideoAd("2");
        s.settle();
        watchLocalAd(s, true);
        assertEquals(REWARDED, s.nextScript());
        assertEquals(loads, Pangolin.LOADS.get());
        assertEquals(shows, Pangolin.SHOWS.get());
    }

    /**
     * Plays the local ad that was started to its end (15 s) and closes it; if {@code leave}, the
     * player first leaves it for 16 s, which does not count towards the 15 s.
     */
    private static void watchLocalAd(AdSession s, boolean leave) throws Exception {
        // Picks up the GuaranteedVideoRewardActivity the SDK asked to start and drives its
        // lifecycle.
        ActivityController<GuaranteedVideoRewardActivity> local = s.launch(GuaranteedVideoRewardActivity.class);
        // The close view's id is looked up by name in the app's own package resources.
        View close = local.get().findViewById(local.get().getResources().getIdentifier("tv_close", "id", s.app.getPackageName()));
        if (leave) {
            local.pause();
            s.advance(16000);
            local.resume();
            // After 16 s paused, the close is still hidden, so time spent away does not count
            // towards playback.
            assertEquals(View.GONE, close.getVisibility());
        }
        // 16 s covers the 15 s of playback; with leave, 32 s pass in total but only these 16
        // count.
        s.advance(16000);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Closing the finished ad is what queues the rewarded script checked by the caller.
        close.performClick();
    }
}
