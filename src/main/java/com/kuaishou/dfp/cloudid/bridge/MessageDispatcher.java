/*
 * Runnable run on the main thread that passes one message to every registered DfpBridgeCallBack in
 * list order; a throw from one callback is printed and does not stop the ones after it.
 */
package com.kuaishou.dfp.cloudid.bridge;

class MessageDispatcher implements Runnable {
    final BridgeListener owner;
    final String message;

    MessageDispatcher(BridgeListener owner, String message){
        this.owner = owner;
        this.message = message;
    }
    @Override
    public void run() {
        for (DfpBridgeCallBack callBack : owner.owner.callbacks) {
            try {
                callBack.receiveMessage(this.message);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
