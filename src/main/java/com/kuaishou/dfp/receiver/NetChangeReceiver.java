/*
 * onReceive passes a broadcast through two flags and a network check, then hands the retry to
 * TaskExecutor, so no request work runs inside the receiver callback. start must be called before
 * any broadcast counts, and setNeedCheck(false) makes the sticky broadcast at registration be
 * ignored. Every exception is caught and logged.
 */
package com.kuaishou.dfp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kuaishou.dfp.cloudid.CloudIdManager;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;
import com.kuaishou.dfp.core.executor.TaskExecutor;

/**
 * Retries the did request when the network comes back (CONNECTIVITY_ACTION, registered at run
 * time), passing its retry source as the retry count. The sticky broadcast delivered on
 * registration tells the current state, not a change: it counts only when needCheck was set.
 */
public class NetChangeReceiver extends BroadcastReceiver {
    public static final int RETRY_SOURCE = 2;
    /**
     * Volatile because the setters and onReceive may run on different threads.
     */
    private volatile boolean needCheck = true;
    private volatile boolean started = false;

    public NetChangeReceiver() {
    }

    public void setNeedCheck(boolean needCheck) {
        this.needCheck = needCheck;
    }

    public void start() {
        started = true;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // Everything is ignored before start(). With needCheck false, the sticky intent
            // delivered at registration is dropped, but a later real change still passes.
            if (!started || (isInitialStickyBroadcast() && !needCheck)) {
                return;
            }
            // Losing the network also fires this broadcast; only a broadcast that finds the
            // network up leads to a retry.
            if (!CodecUtil.isNetworkAvailable(context)) {
                return;
            }
            Logger.debug("net back, retry did");
            TaskExecutor.getInstance().execute(new PrioritizedRunnable() {
                @Override
                public void execute() {
                    // The captured context is used later on the executor thread, after onReceive
                    // has returned.
                    CloudIdManager.getInstance(context).retryRequest(RETRY_SOURCE);
                }
            });
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
