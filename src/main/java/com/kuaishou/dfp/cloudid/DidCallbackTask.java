/*
 * Carries fetchDid's did and tag to the executor and calls saveDid only when shouldSave is true.
 * fetchDid passes callbackDid's result as shouldSave, so only the did from the first host callback
 * is saved.
 */
package com.kuaishou.dfp.cloudid;

import com.kuaishou.dfp.core.executor.PrioritizedRunnable;

/*
store the did to file in background!!!
 */
class DidCallbackTask extends PrioritizedRunnable {
    final CloudIdManager owner;
    final boolean shouldSave;
    final String did;
    final String tag;

    DidCallbackTask(CloudIdManager owner, boolean shouldSave, String did, String tag) {
        this.owner = owner;
        this.shouldSave = shouldSave;
        this.did = did;
        this.tag = tag;
    }

    @Override
    public void execute() {
        if (shouldSave) {
            owner.saveDid(did, tag);
        }
    }
}
