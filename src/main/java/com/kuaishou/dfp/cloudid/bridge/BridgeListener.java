/*
 * Receives each message from the IPC service and posts it to the owner's main-thread Handler as a
 * MessageDispatcher, so callbacks never run on the calling thread.
 */
package com.kuaishou.dfp.cloudid.bridge;

import com.kuaishou.dfp.BridgeCallbackStub;

class BridgeListener extends BridgeCallbackStub {
    final DfpBridge owner;

    BridgeListener(DfpBridge owner){
        this.owner = owner;
    }
    @Override
    public void onMessage(String message) {
        owner.mainHandler.post(new MessageDispatcher(this, message));
    }
}
