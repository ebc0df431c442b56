/*
 * Adds playback-completion handling. onAdDidCompletion sorts the code into three events: 0 is a
 * full view, 104 a skip, and any other code a show failure, which is also sent to
 * Statistics.reportShowError. In every case it then posts onAdCompletion to the main handler with
 * the unchanged code and message.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;

abstract public class OnADVideoListener extends OnADListener {

    /**
     * 播放结束回调
     *
     * @param channel  渠道
     * @param code     播放结束的状态码
     * @param msg      错误信息
     */
    public abstract void onAdCompletion(String channel, int code, String msg);

    public final void onAdDidCompletion(String slotId, int adType, int sourceType, String channel, int code, String msg) {
        Log.d("ad", "call Completion => channel" + channel + "/code:" + code + "/msg:" + msg);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ad_product", channel);
        hashMap.put("error_code", code + "");
        hashMap.put("error_msg", msg);
        hashMap.put("ad_source", sourceType + "");
        hashMap.put("ad_slot", slotId);
        hashMap.put("ad_type", adType + "");
        hashMap.put("seq", seq);
        hashMap.put("ad_game_scene", "" + getScene());
        //0 --> 展示完整视频上报 104 --> 跳过上报
        int APP_CODE_FINISH_VIDEO = 0;
        //错误码104 表示视频被跳过
        int APP_CODE_ADVANCE_SKIPPING = 104;

        // Example: code 104 reports allin_sdk_ad_show_skip only, while code 7 reports a failure
        // and a show error.
        if (code == APP_CODE_FINISH_VIDEO) {
            Log.report("allin_sdk_ad_show_complete", hashMap);
        } else if (code == APP_CODE_ADVANCE_SKIPPING) {
            Log.report("allin_sdk_ad_show_skip", hashMap);
        } else {
            Log.report("allin_sdk_ad_show_failure", hashMap);
            //展示错误上报
            Statistics.reportShowError(channel, slotId, adType, sourceType, code, msg, seq, position, startTimestamp, getScene());
        }
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onAdCompletion(channel, code, msg);
            }
        });
    }

}
