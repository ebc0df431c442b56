/*
 * Answers a DID request on a worker thread. It records start times in a fresh CollectSession and
 * waits up to five seconds for DfpManager's init latch. It then reports an error code or hands the
 * request to CloudIdManager.
 */
package com.kuaishou.dfp.collector;

import com.kuaishou.dfp.ResponseDidCallback;
import com.kuaishou.dfp.cloudid.CloudIdManager;
import com.kuaishou.dfp.core.CollectSession;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;

import java.util.concurrent.TimeUnit;

class DidCallbackTask extends PrioritizedRunnable {
    final DfpManager manager;
    final ResponseDidCallback callback;
    final boolean forceRefresh;

    DidCallbackTask(DfpManager manager, ResponseDidCallback callback, boolean forceRefresh) {
        this.manager = manager;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void execute() {
        try {
            CollectSession info = new CollectSession();
            if (manager.envInfo != null) {
                // The app start time is copied only when init has created envInfo.
                info.appStartTime = manager.envInfo.appStartTime;
            }
            info.startTime = System.currentTimeMillis();
            // Same readiness test as DfpCallbackTask but with a five-second wait; the process
            // check comes after readiness.
            if (DfpManager.initialized.get() && manager.initLatch.await(5L, TimeUnit.SECONDS)) {
                if (DfpManager.processState == 0) {
                    if (callback != null) {
                        callback.onError(DfpManager.LIMITED_IN_MAIN, "Limited in main process!");
                    }

                    return;
                } else {
                    Logger.info("Enter did call back");
                    // The first argument is the inverse of oldUser; forceRefresh is requestDid's
                    // debug argument.
                    CloudIdManager.getInstance(manager.context).init(!manager.oldUser, forceRefresh, callback, info);
                    return;
                }
            } else {
                if (callback != null) {
                    callback.onError(DfpManager.NOT_INITIALIZED, "Please call init first!");
                }

                return;
            }
        } catch (Throwable e) {
            // An interrupted wait is logged here and the callback is not invoked.
            Logger.error(e);
        }

    }
}
