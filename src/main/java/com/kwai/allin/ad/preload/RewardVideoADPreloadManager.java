/*
 * Drives reward video ad preloading: each event calls the inherited preloadAD with a text naming
 * its trigger. A load error or a finished show preloads at once, while foreground, init and
 * network events wait 1500 ms on the main handler. The playing flag is true from onADShow until
 * onADShowComplete.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;

public class RewardVideoADPreloadManager extends BaseADPreloadManager {

    private static final String TAG = "ADPreloadManager";
    private static RewardVideoADPreloadManager sInstance;
    private boolean mIsPlayingVideoAD = false;

    private RewardVideoADPreloadManager(){

    }

    /**
     * Creates the instance on the first call. The second check under the class lock makes a thread
     * that waited for the lock reuse the instance just made.
     */
    public static RewardVideoADPreloadManager getInstance() {
        if (sInstance == null) {
            synchronized (RewardVideoADPreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new RewardVideoADPreloadManager();
                }
            }

        }
        return sInstance;
    }

    @Override
    public void onADLoadError() {
        preloadAD("ad show error");
    }

    @Override
    public void onADShow() {
        mIsPlayingVideoAD = true;
    }

    @Override
    public void onADShowComplete() {
        mIsPlayingVideoAD = false;
        preloadAD("ad show complete");
    }

    @Override
    public void onForeground() {
        ADApi.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadAD("foreground");
            }
        }, 1500);
    }

    @Override
    public void onInitSuccess() {
        ADApi.getMainHandler().postDelayed(mInitRunnable, 1500);
    }

    @Override
    public void onNetWorkConnect() {
        ADApi.getMainHandler().postDelayed(mNetWorkRunnable, 1500);
    }

    Runnable mInitRunnable = new Runnable() {
        @Override public void run() {
            // Removing any other queued posts of this same runnable means several init events
            // within the 1500 ms delay end in one preload.
            ADApi.getMainHandler().removeCallbacks(mInitRunnable);
            preloadAD(" init");
        }
    };

    Runnable mNetWorkRunnable = new Runnable() {
        @Override public void run() {
            ADApi.getMainHandler().removeCallbacks(mNetWorkRunnable);
            preloadAD("network change");
        }
    };


    @Override
    public int getADType() {
        // The fixed code 3 tells this manager apart from the video (2) and splash (4) managers.
        return 3;
    }
}
