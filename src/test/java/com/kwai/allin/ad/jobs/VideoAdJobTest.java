/*
 * Shows the game's full-screen video twice under a served daily cap of one for ad_type 2. The
 * first show must log a shown event for the quanping slot and count one network show. The second
 * is refused with a load failure and must leave both the show and load counts as they were.
 */
package com.kwai.allin.ad.jobs;

import com.kwai.allin.ad.api.Pangolin;

import org.cocos2dx.javascript.MySDKWrapper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game's full-screen video (MySDKWrapper.showVideoAd) is shown by the network, and counted:
 * with the ad server's daily cap of one for the position, the second show of the day is refused
 * (-200009) before anything is loaded.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoAdJobTest {

    @Test
    public void videoIsShownThenRefusedPastTheDailyCap() throws Exception {
        // The session starts with ad.day_max_limit.2 set to 1, the cap for the position of ad_type
        // 2.
        AdSession s = AdSession.start("ad.day_max_limit.2", 1);

        int shows = Pangolin.SHOWS.get();
        MySDKWrapper.showVideoAd("1");
        JSONObject shown = s.event("allin_sdk_ad_show", "\"ad_type\":\"2\"");
        assertEquals("bytedance", shown.getString("ad_product"));
        // The slot name ends in the quanping position and its type, 2.
        assertTrue(shown.getString("ad_slot").endsWith("_quanping_2"));
        assertEquals(shows + 1, Pangolin.SHOWS.get());

        // Five seconds and a settle let the first show finish before the second is asked.
        s.advance(5000);
        s.settle();
        int loads = Pangolin.LOADS.get();
        MySDKWrapper.showVideoAd("2");
        JSONObject refused = s.event("allin_sdk_ad_load_failure", "\"error_code\":\"-200009\"");
        assertEquals("2", refused.getString("ad_type"));
        assertEquals(shows + 1, Pangolin.SHOWS.get());
        // Equal load counts show that the cap stopped the request before it reached the network.
        assertEquals(loads, Pangolin.LOADS.get());
    }
}
