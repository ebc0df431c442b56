/*
 * Scheduled by DfpManager.startDetection after the configured environment delay. It asks
 * EnvCollector to schedule an environment report for the manager's context and logs any failure.
 */
package com.kuaishou.dfp.collector;

import com.kuaishou.dfp.core.Logger;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;
import com.kuaishou.dfp.envdetect.EnvCollector;

class RpCheckTask extends PrioritizedRunnable {
    final DfpManager manager;

    RpCheckTask(DfpManager manager) {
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
