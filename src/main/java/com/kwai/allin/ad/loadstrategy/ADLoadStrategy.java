/*
 * Keeps, for each ad SDK instance, the slot id and ad type pairs it is loading together with the
 * time each load started, so callers can ask whether an SDK is busy with a type or a slot and can
 * refuse a repeated load. addLoadingSlotId and removeLoadingSlotId change the map on the main
 * thread, posting to ADApi's main handler when called from elsewhere. Every read and write of the
 * map runs while holding this object's lock.
 */
package com.kwai.allin.ad.loadstrategy;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.base.IAD;

import java.util.HashMap;
import java.util.Map;

public class ADLoadStrategy {
    private volatile static ADLoadStrategy sInstance;
    /**
     * Window of 5,000 ms in which canLoadAD refuses a repeated load of the same slot and type.
     */
    private static final long REPEAT_LOAD_TIME_INTERVAL = 5 * 1000;
    /**
     * An IAD's entry stays in the outer map after its inner map empties, so containsKey alone does
     * not mean a load is running.
     */
    private Map<IAD, Map<Pair<String, Integer>, Long>> mLoadingSlotId = new HashMap<>();

    private ADLoadStrategy() {

    }

    /**
     * The caller must make sure the IAD has an entry first, because the inner map is read without
     * a null check; returns the stored pair that matches both slot id and type.
     */
    private Pair<String, Integer> findKey(IAD iad, String slotId, int type) {
        for (Pair<String, Integer> pair : mLoadingSlotId.get(iad).keySet()) {
            if (pair != null && TextUtils.equals(pair.first, slotId) && pair.second == type) {
                return pair;
            }
        }
        return null;
    }

    public static ADLoadStrategy getInstance() {
        if (sInstance == null) {
            synchronized (ADLoadStrategy.class) {
                if (sInstance == null) {
                    sInstance = new ADLoadStrategy();
                }
            }
        }
        return sInstance;
    }

    private boolean hasLoadingADType(IAD iad, int type) {
        // Same precondition as findKey; matches a pair of the given type for any slot.
        for (Pair<String, Integer> pair : mLoadingSlotId.get(iad).keySet()) {
            if (pair != null && pair.second == type) {
                return true;
            }
        }
        return false;
    }

    public void addLoadingSlotId(final IAD iad, final String slotId, final int type) {
        if (iad == null || TextUtils.isEmpty(slotId)) {
            return;
        }
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (ADLoadStrategy.this) {
                    Map<Pair<String, Integer>, Long> map;
                    if (mLoadingSlotId.containsKey(iad)) {
                        map = mLoadingSlotId.get(iad);
                    } else {
                        map = new HashMap<>();
                    }
                    // Adding the same slot and type again overwrites the start time and restarts
                    // the repeat window.
                    map.put(Pair.create(slotId, type), System.currentTimeMillis());
                    mLoadingSlotId.put(iad, map);
                }
            }
        };
        // A posted run adds the entry later, so a check made from a background thread right after
        // this call may not see it yet.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            ADApi.getMainHandler().post(run);
        } else {
            run.run();
        }
    }

    public synchronized boolean canLoadAD(IAD iad, int adPosition, String slotId, int adType) {
        if (iad == null || TextUtils.isEmpty(slotId)) {
            return false;
        }
        // Only position 3 is throttled: a slot added at 1,000 ms is refused at 4,000 ms (3,000 <
        // 5,000) and allowed again at 7,000 ms.
        if (adPosition == 3 && mLoadingSlotId.containsKey(iad)) {
            Map<Pair<String, Integer>, Long> map = mLoadingSlotId.get(iad);
            Pair<String, Integer> key = findKey(iad, slotId, adType);
            if (key != null) {
                long time = map.get(key);
                if (System.currentTimeMillis() - time < REPEAT_LOAD_TIME_INTERVAL) {
                    return false;
                }
            }
        }
        return true;
    }

    public synchronized boolean isLoadingIAD(IAD iad, int type) {
        // True when any slot of this type is being loaded by the SDK.
        return mLoadingSlotId.containsKey(iad) && mLoadingSlotId.get(iad) != null && hasLoadingADType(iad, type);
    }

    public void removeLoadingSlotId(final IAD iad, final String slotId, final int type) {
        if (iad == null || TextUtils.isEmpty(slotId)) {
            return;
        }
        final Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (ADLoadStrategy.this) {
                    if (mLoadingSlotId.containsKey(iad)) {
                        Map<Pair<String, Integer>, Long> map = mLoadingSlotId.get(iad);
                        if (map != null) {
                            Pair<String, Integer> key = findKey(iad, slotId, type);
                            if (key != null) {
                                // Only the matching pair is removed; the IAD keeps its inner map
                                // even when it becomes empty.
                                map.remove(key);
                            }
                        }
                    }
                }
            }
        };
        if (Looper.getMainLooper() != Looper.myLooper()) {
            ADApi.getMainHandler().post(run);
        } else {
            run.run();
        }
    }

    public synchronized boolean isLoadingIAD(IAD iad, String slotId, int adType) {
        return mLoadingSlotId.containsKey(iad) && mLoadingSlotId.get(iad) != null && findKey(iad, slotId, adType) != null;
    }
}
