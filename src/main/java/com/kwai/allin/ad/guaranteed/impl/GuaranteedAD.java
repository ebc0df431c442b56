/*
 * Loads and shows the local reward video and links each show to its listener by a seq.
 * loadRewardVideo asks GuaranteedVideoManager for the video info and answers onLoaded with an
 * IGuaranteedAD. Each showRewardVideoAD takes a new seq, stores the listener under it and starts
 * the activity. The activity's calls to the static onAD methods reach that listener, and onADClose
 * removes it, so LISTENERS holds only shows that are still open.
 */
package com.kwai.allin.ad.guaranteed.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Loads the local (guaranteed) video ad chosen by GuaranteedVideoManager and shows it in
 * GuaranteedVideoRewardActivity. Each show gets a seq; the activity reports show, reward, complete
 * and close by that seq, and they reach the listener of the load it came from.
 */
public class GuaranteedAD {

    private static final String TAG = "GuaranteedAD";
    /**
     * incrementAndGet gives each show a distinct seq within the process, so concurrent shows never
     * share a listener entry.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());
    private static final Map<Long, GuaranteedRewardVideoAdListener> LISTENERS = new ConcurrentHashMap<>();

    public static void loadRewardVideo(Context context, final GuaranteedRewardVideoAdListener listener) {
        // With no listener there is nowhere to report, so nothing is loaded.
        if (listener == null) {
            return;
        }
        if (context == null) {
            listener.onLoadError(-1, "context is null");
            return;
        }
        // The info is fetched once at load, and the video file is checked again at every show.
        final RewardVideoInfo info = GuaranteedVideoManager.getInstance().getRewardVideoInfo(context);
        if (info == null) {
            listener.onLoadError(-2, "no local video ad");
            return;
        }
        listener.onLoaded(new IGuaranteedAD() {
            @Override
            public void showRewardVideoAD(Activity activity) {
                long seq = SEQ.incrementAndGet();
                if (activity == null || TextUtils.isEmpty(info.getVideoPath()) || !new File(info.getVideoPath()).exists()) {
                    // the activity refuses a video that is not on disk: the ad closes unshown
                    Log.e(TAG, "local video is not ready: " + info.getVideoPath());
                    listener.onAdClose();
                    return;
                }
                // Registered before the activity starts, so its first onADShow already finds the
                // listener.
                LISTENERS.put(seq, listener);
                GuaranteedVideoRewardActivity.startActivity(activity, seq, info);
            }
        });
    }

    public static void onADShow(long seq) {
        // Unknown seqs are ignored, as are seqs already closed, e.g. a callback that arrives after
        // onADClose.
        GuaranteedRewardVideoAdListener listener = LISTENERS.get(seq);
        if (listener != null) {
            listener.onAdShow();
        }
    }

    public static void onADReward(long seq) {
        GuaranteedRewardVideoAdListener listener = LISTENERS.get(seq);
        if (listener != null) {
            listener.onAdReward();
        }
    }

    public static void onADComplete(long seq) {
        GuaranteedRewardVideoAdListener listener = LISTENERS.get(seq);
        if (listener != null) {
            listener.onAdComplete();
        }
    }

    /**
     * The last callback of a show: the listener is released afterwards.
     */
    public static void onADClose(long seq) {
        GuaranteedRewardVideoAdListener listener = LISTENERS.remove(seq);
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
