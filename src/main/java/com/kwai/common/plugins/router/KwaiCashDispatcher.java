/*
 * A singleton that finds the ICash plugin through KwaiBaseDispatcher and forwards cash and
 * showCashList to it. cash stores the listener before calling the plugin, so getListener returns
 * the listener of the latest cash call that reached a plugin.
 */
package com.kwai.common.plugins.router;

import android.app.Activity;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.plugins.interfaces.ICash;

/**
 * Routes cash (withdraw) calls to the ICash plugin and keeps the game's listener, which
 * AllInServer answers when the channel reports back.
 */
public class KwaiCashDispatcher extends KwaiBaseDispatcher<ICash> {

    private static final String TAG = "KwaiCashDispatcher";

    /**
     * Replaced by each cash call that finds a plugin, so two overlapping withdrawals share one
     * listener, the later one.
     */
    private AllInCashListener mCashListener;

    private KwaiCashDispatcher() {
    }

    public static KwaiCashDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    public AllInCashListener getListener() {
        return mCashListener;
    }

    /**
     * Without a cash plugin the listener gets 1004 at once.
     */
    public void cash(Activity activity, String accountGroupKey, int step, AllInCashListener listener) {
        Flog.d(TAG, "cash");
        ICash plugin = getPlugin();
        // When there is no plugin, the stored listener is left untouched and the new listener is
        // answered directly.
        if (plugin == null) {
            if (listener != null) {
                listener.onCashFailure(1004, "This method does not support");
            }
            return;
        }
        // Stored before plugin.cash, so an answer that arrives during that call already finds it.
        mCashListener = listener;
        plugin.cash(activity, accountGroupKey, step);
    }

    /**
     * Does nothing without a cash plugin.
     */
    public void showCashList(Activity activity, String accountGroupKey) {
        Flog.d(TAG, "showCashList");
        ICash plugin = getPlugin();
        if (plugin != null) {
            plugin.showCashList(activity, accountGroupKey);
        }
    }

    private static class Holder {
        private static final KwaiCashDispatcher INSTANCE = new KwaiCashDispatcher();
    }
}
