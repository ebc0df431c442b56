/*
 * A stateless process-wide singleton: addListener calls the callback at once and logs anything it
 * throws, so one failing listener cannot break its caller. The context passed to getInstance is
 * not kept.
 */
package com.kuaishou.dfp.startup;

import android.content.Context;

import com.kuaishou.dfp.core.Logger;

/**
 * Hands start-up readiness to the listeners that wait for it. Listeners are added only after
 * init succeeded (DfpManager checks that first), so the module is ready then and each listener
 * is called at once, on the caller's thread.
 */
public class ListenerHub {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile ListenerHub instance;

    private ListenerHub() {
    }

    public static ListenerHub getInstance(Context context) {
        if (instance == null) {
            synchronized (ListenerHub.class) {
                if (instance == null) {
                    instance = new ListenerHub();
                }
            }
        }
        return instance;
    }

    public void addListener(ReadyCallback callback) {
        if (callback == null) {
            return;
        }
        try {
            // Runs synchronously, so a slow listener blocks the thread that added it.
            callback.onReady();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
