/*
 * Queued by DfpManager.startDetection when no environment delay is configured. It asks
 * EnvCollector to schedule an environment report for the manager's context and logs any failure.
 */
package com.kuaishou.dfp.collector;

import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;
import com.kuaishou.dfp.envdetect.EnvCollector;

class EnvCheckTask extends PrioritizedRunnable {
    final DfpManager manager;

    EnvCheckTask(DfpManager manager) {
        this.manager = manager;
    }

    @Override
    public void execute() {
        try {
            EnvCollector.scheduleEnvReport(manager.context, true, false, false);
        } catch (Throwable e) {
            Logger.error(e);
        }

    }
}
