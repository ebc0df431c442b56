/*
 * Reports the manager's current did, tag and decision to the host off the caller's thread, and
 * saves the did only when this call made the first host callback.
 */
package com.kuaishou.dfp.cloudid;

import com.kuaishou.dfp.core.executor.PrioritizedRunnable;

class CorrectIdTask extends PrioritizedRunnable {
    final CloudIdManager manager;

    CorrectIdTask(CloudIdManager manager) {
        this.manager = manager;
    }

    @Override
    public void execute() {
        boolean needSave = manager.callbackDid(manager.didValue, manager.didTag, manager.decision);
        if (needSave) {
            manager.saveDid(manager.didValue, manager.didTag);
        }
    }
}
