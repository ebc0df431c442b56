// Stand-in for the "bytedance" ad network plugin (its SDK and its ad servers).
package com.kwai.allin.ad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.ADControl;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.OnADRewardListener;
import com.kwai.allin.ad.OnADVideoListener;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.IAD;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers as the network does: a load of an initialised app id and a slot the network issued
 * succeeds (asynchronously, on the main thread; any other slot id is refused) with a handler
 * whose show calls shown, reward (type 3), completion and close in that order; a splash (type 4)
 * is shown by {@link PangolinSplashHolder} in the splash container. Tests steer it through the
 * static fields.
 */
public class Pangolin implements IAD {

    public static final String CHANNEL = "bytedance";
    /** Slot ids this network issued begin with this (the ad config server hands out such ids). */
    public static final String SLOT_PREFIX = "bd_";
    /** The network's answer to a slot id it never issued. */
    public static final int ERROR_UNKNOWN_SLOT = 40006;

    /** When set, a shown reward video is closed before its reward (the user skipped it). */
    public static volatile boolean closeBeforeReward;
    /**
     * When set, the network hangs: loads that must fetch an ad get no answer at all, so the
     * caller's timeout decides.
     */
    public static volatile boolean silent;
    /** When not 0, loads that must fetch an ad fail with this network error code. */
    public static volatile int loadErrorCode;
    /** Loads and shows made, for tests. */
    public static final AtomicInteger LOADS = new AtomicInteger();
    public static final AtomicInteger SHOWS = new AtomicInteger();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Loaded, not yet shown ads by slot and type. */
    private final Map<String, AtomicInteger> mCache = new ConcurrentHashMap<>();
    private volatile Param mParam;

    private static String key(String slotId, int adType) {
        return slotId + "#" + adType;
    }

    @Override
    public void onAppCreate(Context context) {
    }

    @Override
    public void initWithActivity(Activity activity) {
    }

    @Override
    public void onNetworkConnect() {
    }

    @Override
    public boolean loadAd(final String slotId, final int adType, final ADCell cell) {
        LOADS.incrementAndGet();
        final OnADListener listener = cell.listener;
        if (!isInit() || checkSlotIdIllegal(slotId, adType)) {
            if (listener != null) {
                listener.onAdDidLoad(adType, cell.callFrom, CHANNEL, slotId, 102, isInit() ? "slot id is illegal" : "sdk not init", null);
            }
            return true;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // an ad already cached on the device is answered whatever the network does
                boolean fetch = cell.isJustLoad() || !hasCacheSuccess(slotId, adType);
                if (silent && fetch) {
                    return;
                }
                int error = fetch ? loadErrorCode : 0;
                if (!slotId.startsWith(SLOT_PREFIX)) {
                    if (listener != null) {
                        listener.onAdDidLoad(adType, cell.callFrom, CHANNEL, slotId, ERROR_UNKNOWN_SLOT, "unknown slot id", null);
                    }
                    return;
                }
                if (error != 0) {
                    if (listener != null) {
                        listener.onAdDidLoad(adType, cell.callFrom, CHANNEL, slotId, error, "no fill", null);
                    }
                    return;
                }
                // a preload fetches a new ad into the cache; a show request uses a cached ad when
                // there is one and fetches one otherwise
                if (cell.isJustLoad() || !hasCacheSuccess(slotId, adType)) {
                    counter(slotId, adType).incrementAndGet();
                }
                ADHandler handler;
                if (adType == 4) {
                    final PangolinSplashHolder holder = new PangolinSplashHolder(cell, mParam.appId);
                    holder.setLoadADSuccess();
                    handler = new ADHandler(cell) {
                        @Override
                        protected void showImpl(Activity activity, Map<String, String> map) {
                            consume(cell.slotId, cell.type);
                            holder.splashStart();
                        }
                    };
                } else {
                    handler = new ADHandler(cell) {
                        @Override
                        protected void showImpl(Activity activity, Map<String, String> map) {
                            play(cell);
                        }
                    };
                }
                if (listener != null) {
                    listener.onAdDidLoad(adType, cell.callFrom, CHANNEL, slotId, 0, "success", handler);
                }
            }
        });
        return true;
    }

    private AtomicInteger counter(String slotId, int adType) {
        AtomicInteger count = mCache.get(key(slotId, adType));
        if (count == null) {
            count = new AtomicInteger();
            mCache.put(key(slotId, adType), count);
        }
        return count;
    }

    /** Takes one loaded ad of the slot out of the cache; false when there was none. */
    boolean consume(String slotId, int adType) {
        AtomicInteger count = mCache.get(key(slotId, adType));
        if (count == null) {
            return false;
        }
        while (true) {
            int n = count.get();
            if (n <= 0) {
                return false;
            }
            if (count.compareAndSet(n, n - 1)) {
                return true;
            }
        }
    }

    private void play(ADCell cell) {
        consume(cell.slotId, cell.type);
        SHOWS.incrementAndGet();
        OnADListener listener = cell.listener;
        if (listener == null) {
            return;
        }
        listener.onAdDidShow(cell.type, cell.callFrom, CHANNEL, cell.slotId);
        if (cell.type == 3 && closeBeforeReward) {
            listener.onAdDidClose(cell.type, cell.callFrom, CHANNEL, cell.slotId);
            return;
        }
        if (cell.type == 3 && listener instanceof OnADRewardListener) {
            ((OnADRewardListener) listener).onAdDidReward(cell.callFrom, CHANNEL, cell.slotId, 0, "reward");
        }
        if (listener instanceof OnADVideoListener) {
            ((OnADVideoListener) listener).onAdDidCompletion(cell.slotId, cell.type, cell.callFrom, CHANNEL, 0, "complete");
        }
        listener.onAdDidClose(cell.type, cell.callFrom, CHANNEL, cell.slotId);
    }

    @Override
    public boolean hasCacheSuccess(String slotId, int adType) {
        AtomicInteger count = mCache.get(key(slotId, adType));
        return count != null && count.get() > 0;
    }

    private void legacyLoad(int callFrom, int adType, String slotId, Map<String, Object> paramMap, OnADListener listener) {
        ADCell cell = ADControl.createCell(slotId, adType, callFrom, CHANNEL, listener);
        cell.setParams(paramMap);
        loadAd(slotId, adType, cell);
    }

    @Override
    public void loadBanner(int callFrom, String slotId, Map<String, Object> paramMap, OnADListener listener) {
        legacyLoad(callFrom, 0, slotId, paramMap, listener);
    }

    @Override
    public boolean showBannerAd(String slotId, Activity activity) {
        return false;
    }

    @Override
    public void loadInterstitial(int callFrom, String slotId, Map<String, Object> paramMap, OnADListener listener) {
        legacyLoad(callFrom, 1, slotId, paramMap, listener);
    }

    @Override
    public boolean showInterstitialAd(String slotId, Activity activity) {
        return false;
    }

    @Override
    public void loadVideo(int callFrom, String slotId, Map<String, Object> paramMap, OnADVideoListener listener) {
        legacyLoad(callFrom, 2, slotId, paramMap, listener);
    }

    @Override
    public boolean showVideoAd(String slotId, Activity activity) {
        return false;
    }

    @Override
    public void loadRewardVideo(int callFrom, String slotId, Map<String, Object> paramMap, OnADRewardListener listener) {
        legacyLoad(callFrom, 3, slotId, paramMap, listener);
    }

    @Override
    public boolean showRewardVideoAd(String slotId, Activity activity) {
        return false;
    }

    @Override
    public boolean checkSlotIdIllegal(String slotId, int type) {
        return TextUtils.isEmpty(slotId);
    }

    @Override
    public Pair<Integer, String> convertSDKErrorCode(int intErrorCode, String errorMsg) {
        return Pair.create(intErrorCode, errorMsg);
    }

    @Override
    public void initParam(Param param) {
        if (param != null && !TextUtils.isEmpty(param.appId)) {
            mParam = param;
        }
    }

    @Override
    public String getSDKChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return "0.0.1-stub";
    }

    @Override
    public boolean isInit() {
        return mParam != null;
    }
}
