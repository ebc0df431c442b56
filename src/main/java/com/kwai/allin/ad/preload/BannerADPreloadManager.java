/*
 * Singleton preload manager for ad type 0, which getADSlotId in the base class maps to banner ids;
 * it turns lifecycle events into base-class preloadAD calls. Init success and network reconnect
 * each post a reusable runnable 1.5 s later. Foreground posts a fresh runnable every time. Load
 * error and show completion preload at once.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;

public class BannerADPreloadManager extends BaseADPreloadManager {
    private static BannerADPreloadManager sInstance;

    Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy of this same runnable, so several onInitSuccess calls
            // within 1.5 s lead to one preload.
            ADApi.getMainHandler().removeCallbacks(mInitRunnable);
            preloadAD(" init");
        }
    };

    Runnable mNetWorkRunnable = new Runnable() {
        @Override
        public void run() {
            ADApi.getMainHandler().removeCallbacks(mNetWorkRunnable);
            preloadAD("network change");
        }
    };

    private BannerADPreloadManager() {
    }


    public static BannerADPreloadManager getInstance() {
        if (sInstance == null) {
            synchronized (BannerADPreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new BannerADPreloadManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onADLoadError() {
        preloadAD(" ad show error ");
    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADShowComplete() {
        preloadAD(" ad show complete");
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

    @Override
    public int getADType() {
        return 0;
    }

}
