/*
 * Preloads ordinary video ads with the same triggers as the reward video manager. A load error or
 * a finished show preloads at once, while foreground, init and network events preload after 1500
 * ms on the main handler. The playing flag brackets each show.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;

public class VideoADPreloadManager extends BaseADPreloadManager {

    private static VideoADPreloadManager sInstance;

    private VideoADPreloadManager() {

    }

    public static VideoADPreloadManager getInstance() {
        if (sInstance == null) {
            synchronized (VideoADPreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new VideoADPreloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * This flag is static, so it belongs to the class rather than the instance; it is true from
     * onADShow until onADShowComplete.
     */
    private static boolean mIsPlayingVideoAD = false;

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
        // A new runnable is posted per call, so unlike the init and network runnables, repeated
        // foreground events each lead to a separate preload.
        ADApi.getMainHandler().postDelayed(new Runnable() {
            @Override public void run() {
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
        // The fixed code 2 distinguishes this manager from the reward (3) and splash (4) ones.
        return 2;
    }
}
