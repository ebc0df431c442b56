/*
 * Remembers, for each ad slot ID, the elapsed-realtime moment at which the slot was first logged
 * or last timed out, and builds ADCell request objects. createLog records a slot once, isTimeout
 * compares the slot's age with ADApi's timeout and restarts the clock when that timeout is
 * exceeded, and clear forgets the slot.
 */
package com.kwai.allin.ad;

import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告逻辑控制
 */
public class ADControl {

    /**
     * A ConcurrentHashMap rejects null keys, so createLog and clear need a non-null slot ID.
     */
    private static ConcurrentHashMap<String, Long> slotIds = new ConcurrentHashMap<>();

    public static synchronized void clear(String slotId) {
        slotIds.remove(slotId);
    }

    public static ADCell createCell(String slotId, int adType, int callFrom, String channel, OnADListener listener) {
        ADCell cell;
        if (TextUtils.isEmpty(slotId)) {
            // With no listener the seq is the empty string. Both branches build the same cell, and
            // only the non-empty branch writes a log line.
            cell = ADCell.create(slotId, adType, callFrom, channel, listener != null ? listener.getSeq() : "", listener);
        } else {
            cell = ADCell.create(slotId, adType, callFrom, channel, listener != null ? listener.getSeq() : "", listener);
            Log.i("ADControl", slotId + ":cell create ");
        }
        return cell;
    }

    public static synchronized boolean createLog(String slotId) {
        if (slotIds.containsKey(slotId)) {
            return false;
        } else {
            Log.e("ADControl", slotId + ":is create");
            slotIds.put(slotId, SystemClock.elapsedRealtime());
        }
        return true;
    }


    public static synchronized boolean isTimeout(String slotId) {
        boolean timeout = false;
        if(!TextUtils.isEmpty(slotId)){
            if (slotIds.containsKey(slotId)) {
                Long create = slotIds.get(slotId);
                if (create != null) {
                    // Example: recorded at 10000 and now at 35000 gives an interval of 25000. If
                    // the timeout is 20000, this counts as a timeout and the slot's time resets to
                    // 35000.
                    long interval = SystemClock.elapsedRealtime() - create;
                    if (interval > ADApi.getApi().getTimeout()) {
                        timeout = true;
                    }
                }
            }
        }

        Log.e("ADControl", slotId + ":is timeout " + timeout);
        if (timeout) {
            slotIds.put(slotId, SystemClock.elapsedRealtime());
            Log.e("ADControl", slotId + ":is update");
        }
        return timeout;
    }
}
