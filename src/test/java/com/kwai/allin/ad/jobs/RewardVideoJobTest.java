/*
 * Walks the game's reward video path from MySDKWrapper.showRewardVideoAd to the script callback
 * through three rounds in one session. In the first round the network answers and the reward is
 * given; the report calls are then matched to their logged events. The preload must refill the
 * cache before the network is made silent. A cached ad still plays but is skipped, so it ends in
 * false. With no cache and no answer, the show times out and the local guaranteed ad earns the
 * reward. Pangolin's static switches and counters are shared state across the rounds, so their
 * order matters.
 */
package com.kwai.allin.ad.jobs;

import android.view.View;

import com.kwai.allin.ad.api.Pangolin;
import com.kwai.allin.ad.guaranteed.impl.GuaranteedVideoRewardActivity;
import com.kwai.allin.ad.preload.ADPreloadManager;

import org.cocos2dx.javascript.MySDKWrapper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The game's reward video (MySDKWrapper.showRewardVideoAd, as the script calls it) through
 * KwaiSDK, ADApi and ADApiV2 to the network, and the close back to the script on the GL thread:
 * true when rewarded, false when skipped; the game's report calls reach their events; a network
 * that does not answer within 10 s gives way (109) to the local guaranteed ad.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = FileUriImageViewShadow.class)
public class RewardVideoJobTest {

    /**
     * The rewarded and skipped scripts differ only in the boolean passed to
     * closeRewardVideoAdCallback.
     */
    private static final String REWARDED = "cc.log(\"Javascript Java bridge!\");cc.jsbJava.closeRewardVideoAdCallback(true)";
    private static final String NOT_REWARDED = "cc.log(\"Javascript Java bridge!\");cc.jsbJava.closeRewardVideoAdCallback(false)";

    @Test
    public void rewardReachesTheScriptAndATimeoutFallsBackToTheLocalAd() throws Exception {
        // Declared final so that the anonymous conditions below can reach the session.
        final AdSession s = AdSession.start();

        // watched to the reward: the script is told true, and the reward is reported on request
        int shows = Pangolin.SHOWS.get();
        MySDKWrapper.showRewardVideoAd("1");
        // The script arrives only after the network ad has closed, and this show is counted as one
        // network show.
        assertEquals(REWARDED, s.nextScript());
        assertEquals(shows + 1, Pangolin.SHOWS.get());
        // The reward is logged only when the game reports it, and the event carries the scene
        // passed here, "1".
        MySDKWrapper.reportAdRewardComplete("1");
        JSONObject reward = s.event("allin_sdk_ad_reward_complete", "rewardvideo");
        assertEquals("bytedance", reward.getString("ad_product"));
        assertEquals("1", reward.getString("ad_game_scene"));
        MySDKWrapper.reportRewardVideoAdButton("7");
        // The scene fragment picks this button event out of the others of the same name; reward
        // video buttons are logged as ad_type 3 with position rewardvideo.
        JSONObject button = s.event("allin_sdk_ad_button_show", "\"ad_game_scene\":\"7\"");
        assertEquals("3", button.getString("ad_type"));
        assertEquals("rewardvideo", button.getString("position"));
        MySDKWrapper.reportVideoAdButton("8");
        // The plain video button logs under the same event name but as ad_type 2 with position
        // quanping.
        button = s.event("allin_sdk_ad_button_show", "\"ad_game_scene\":\"8\"");
        assertEquals("2", button.getString("ad_type"));
        assertEquals("quanping", button.getString("position"));

        // the preload refills the cache after the close
        s.waitFor("a cached reward video", new AdSession.Condition() {
            @Override
            public boolean holds() {
                // Each poll moves the clock 1 s so the preload's timers can fire; type 3 is the
                // reward video's ad_type.
                s.advance(1000);
                return ADPreloadManager.getCacheSuccessVideoSize(3) > 0;
            }
        });

        // from here the network hangs; the cached ad still plays, but is skipped before the reward
        Pangolin.silent = true;
        Pangolin.closeBeforeReward = true;
        MySDKWrapper.showRewardVideoAd("2");
        // The cached ad plays even though the network is silent, and the early close turns into
        // false.
        assertEquals(NOT_REWARDED, s.nextScript());

        // nothing cached and no answer: after 10 s the request times out (109) and the local
        // guaranteed ad plays instead; watched to its end, it rewards
        Pangolin.closeBeforeReward = false;
        shows = Pangolin.SHOWS.get();
        // The load count is final for the condition's use; waiting for it to rise makes the 10 s
        // below count from the actual request.
        final int loads = Pangolin.LOADS.get();
        MySDKWrapper.showRewardVideoAd("3");
        s.waitFor("the network asked", new AdSession.Condition() {
            @Override
            public boolean holds() {
                return Pangolin.LOADS.get() > loads;
            }
        });
        // At 9 s the request has not timed out yet, so no local activity may have been started.
        s.advance(9000);
        s.settle();
        assertNull(s.nextStarted(GuaranteedVideoRewardActivity.class));
        // This second reaches the 10 s timeout.
        s.advance(1000);
        s.settle();
        // the show's own timeout (source 0), not a preload's
        JSONObject timeout = s.event("allin_sdk_time_out_record", "\"ad_source\":\"0\"");
        assertEquals("3", timeout.getString("ad_type"));
        assertEquals("rewardvideo", timeout.getString("position"));
        // The local ad started by the timeout has 15 s of playback, so after 16 s its close is
        // visible.
        ActivityController<GuaranteedVideoRewardActivity> local = s.launch(GuaranteedVideoRewardActivity.class);
        s.advance(16000);
        View close = local.get().findViewById(local.get().getResources().getIdentifier("tv_close", "id", s.app.getPackageName()));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(REWARDED, s.nextScript());
        // The show count is unchanged, so the local ad is not counted as a network show.
        assertEquals(shows, Pangolin.SHOWS.get());
    }
}
