/*
 * Runs requestCorrection on the executor because, while the fetch latch exists, that call blocks
 * until onUserAgreed.
 */
package com.kuaishou.dfp.cloudid;

import com.kuaishou.dfp.core.executor.PrioritizedRunnable;

class FetchIdTask extends PrioritizedRunnable {
    final CloudIdManager manager;

    FetchIdTask(CloudIdManager manager) {
        this.manager = manager;
    }

    @Override
    public void execute() {
        manager.requestCorrection();
    }
}
