/*
 * Adds the reward callback for reward videos. onAdDidReward sends an allin_sdk_ad_reward event
 * only when code is 0, with ad_type fixed to "3". It then posts onAdReward to the main handler for
 * every code, so failures still reach the listener.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;

abstract public class OnADRewardListener extends OnADVideoListener {

    /**
     * 激励视频 奖励回调
     *
     * @param channel  渠道
     * @param slotId   广告位
     * @param code     激励视频发放奖励的状态码
     * @param msg      错误信息
     */
    public abstract void onAdReward(String channel, String slotId, int code, String msg);

    public final void onAdDidReward(int sourceType, String channel, String slotId, int code, String msg) {
        Log.d("ad", "call Reward => channel" + channel + "/id:" + slotId + "/code:" + code + "/msg:" + msg);
        if (code == 0) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("ad_product", channel);
            hashMap.put("ad_slot", slotId);
            hashMap.put("ad_source", "" + sourceType);
            hashMap.put("ad_type", "3");
            hashMap.put("seq", seq);
            hashMap.put("ad_game_scene", "" + getScene());
            Log.report("allin_sdk_ad_reward", hashMap);
        }
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The parameters are never reassigned, so the Runnable can capture them as
                // effectively final.
                onAdReward(channel, slotId, code, msg);
            }
        });
    }
}
