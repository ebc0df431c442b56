/*
 * Runs a DFP request on a worker thread once DfpManager is ready. It waits up to three seconds for
 * the init latch, resolves whether this is the main process, and then either reports a failure
 * code to the callback or hands the request to OutIdStore.
 */
package com.kuaishou.dfp.collector;

import android.os.Process;

import com.kuaishou.dfp.ResponseDfpCallback;
import com.kuaishou.dfp.core.CodecUtil;
import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;

import java.util.concurrent.TimeUnit;

class DfpCallbackTask extends PrioritizedRunnable {
    final DfpManager manager;
    final ResponseDfpCallback callback;

    DfpCallbackTask(DfpManager manager, ResponseDfpCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void execute() {
        try {
            // initialized becomes true at the start of init, but the latch opens later; failing
            // either check, including a three-second timeout, reports NOT_INITIALIZED. The
            // short-circuit skips the wait when init never ran.
            if (!DfpManager.initialized.get() || !manager.initLatch.await(3L, TimeUnit.SECONDS)) {
                if (callback != null) {
                    callback.onFailed(DfpManager.NOT_INITIALIZED, "Please call init first!");
                }

                return;
            }

            // Same lazy check as in DfpManager; processState is a shared static, so the first path
            // to reach it caches the result for the others.
            if (DfpManager.processState == -1) {
                String processName = manager.context.getPackageName();
                if (processName.equals(CodecUtil.getProcessName(Process.myPid()))) {
                    DfpManager.processState = 1;
                } else {
                    DfpManager.processState = 0;
                }
            }

            if (DfpManager.processState == 0) {
                if (callback != null) {
                    callback.onFailed(DfpManager.LIMITED_IN_MAIN, "Limited in main process!");
                }

                return;
            }

            OutIdStore.getInstance(manager.context).requestDfp(manager.envInfo.envRisk, manager.config, manager.envInfo, callback);
        } catch (Throwable e) {
            Logger.error(e);
        }

    }
}
