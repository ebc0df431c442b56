/*
 * Counts, per channel, how many times a reward video ad of type 3 closed without being shown, and
 * drops a channel's count when one of its ads shows; other types are ignored. All state is static,
 * including a flag that records whether an exception toast was shown.
 */
package com.kwai.allin.ad.loadstrategy;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 按渠道记录激励视频广告未展示即关闭的异常次数
 */
public class RewardVideoCloseWithoutShowExceptionManager {
    /**
     * Channel to consecutive close-without-show count; a missing channel means zero.
     */
    private static Map<String, Integer> sExceptions = new HashMap<>();
    // 是否已展示过异常提示
    public static boolean hasShowExceptionToast;
    /**
     * Three onException calls for a channel with no onShow between them bring its count to this
     * value.
     */
    public static final int MAX_EXCEPTION_COUNT = 3;
    private static final String TAG = "RewardVideoCloseWithout";


    public static void cleanAll() {
        sExceptions.clear();
    }

    public static int getExceptionCount(String channel) {
        if (!sExceptions.containsKey(channel)) {
            Log.v(TAG, "getExceptionCount 0 ，channel:" + channel);
            return 0;
        } else {
            int count = sExceptions.get(channel);
            Log.v(TAG, "getExceptionCount " + count + " ，channel:" + channel);
            return count;
        }

    }

    public static boolean hasShowExceptionToast() {
        return hasShowExceptionToast;
    }

    public static void onException(String channel, int type) {
        if (type != 3) {
            return;
        }
        int count = 0;
        if (sExceptions.containsKey(channel)) {
            count = sExceptions.get(channel);
        }
        // The first exception stores 1, the next stores 2.
        sExceptions.put(channel, count + 1);
        Log.v(TAG, "onException " + channel + " " + type + " count:" + sExceptions.get(channel));
    }

    public static void onShow(String channel, int type) {
        if (type != 3) {
            return;
        }
        // The whole count for the channel is dropped, so getExceptionCount returns 0 afterwards.
        sExceptions.remove(channel);
        Log.v(TAG, "onShow " + channel + " " + type);
    }

    public static void setHasShowExceptionToast(boolean hasShowExceptionToast) {
        RewardVideoCloseWithoutShowExceptionManager.hasShowExceptionToast = hasShowExceptionToast;
    }
}
