/*
 * Preloads splash ads. Load errors and show starts are ignored, while a finished show preloads at
 * once. Foreground, init and network events preload after 1500 ms on the main handler, each with a
 * text naming its trigger.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;

public class SplashADPreloadManager extends BaseADPreloadManager {

    private SplashADPreloadManager(){
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * built then, and class initialization keeps it to one.
     */
    private static class SplashADPreloadManagerHolder {
        private static SplashADPreloadManager INSTANCE = new SplashADPreloadManager();
    }

    public static SplashADPreloadManager getInstance() {
        return SplashADPreloadManagerHolder.INSTANCE;
    }

    @Override
    public void onADLoadError() {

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

    Runnable mInitRunnable = new Runnable() {
        @Override public void run() {
            ADApi.getMainHandler().removeCallbacks(mInitRunnable);
            preloadAD(" init");
        }
    };

    Runnable mNetWorkRunnable = new Runnable() {
        @Override public void run() {
            // Clears other pending posts of this runnable, so a burst of network events within the
            // delay triggers one preload, not several.
            ADApi.getMainHandler().removeCallbacks(mNetWorkRunnable);
            preloadAD("network change");
        }
    };

    @Override
    public int getADType() {
        return 4;
    }
}
