/*
 * Singleton preload manager for ad type 1, which getADSlotId in the base class maps to interaction
 * ids; it converts lifecycle callbacks into base-class preloadAD calls. Init success and network
 * reconnect post reusable runnables with a 1.5 s delay. Foreground posts a fresh runnable per
 * event, and a load error or completed show preloads without delay.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;

public class InteractionADPreloadManager extends BaseADPreloadManager {
    private static InteractionADPreloadManager sInstance;

    Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears remaining queued copies of this runnable, so repeated init callbacks inside
            // the delay produce one preload.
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

    private InteractionADPreloadManager() {
    }


    /**
     * Creates the single instance lazily, taking the class lock only while none exists yet.
     */
    public static InteractionADPreloadManager getInstance() {
        if (sInstance == null) {
            synchronized (InteractionADPreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new InteractionADPreloadManager();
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
        return 1;
    }

}
