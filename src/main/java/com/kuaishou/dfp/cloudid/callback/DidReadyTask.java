/*
 * Delivers a corrected did to the caller's ResponseDidCallback, then sends "new_did" through the
 * bridge. didTag must be a decimal integer string, because Integer.parseInt throws otherwise. With
 * no callback set, nothing is delivered or sent.
 */
package com.kuaishou.dfp.cloudid.callback;

import com.kuaishou.dfp.cloudid.bridge.DfpBridge;
import com.kuaishou.dfp.core.executor.PrioritizedRunnable;

class DidReadyTask extends PrioritizedRunnable {
    final String did;
    final String didTag;
    final DidCorrectCallback owner;

    DidReadyTask(DidCorrectCallback owner, String did, String didTag){
        this.owner = owner;
        this.did = did;
        this.didTag = didTag;
    }
    @Override
    public void execute() {
        if (owner.callback != null) {
            owner.callback.onGetDid(did, Integer.parseInt(didTag), "12");
            DfpBridge.getInstance().sendMessage("new_did");
        }
    }
}
