/*
 * KwaiMonitorClient logs each call as reward_video_show with the product.
 */
package com.kwai.common.internal.event.event;

/**
 * A rewarded ad video was shown; the argument names the ad product.
 */
public interface RewardVideoShowEvent {

    void rewardVideoShow(String product);
}
