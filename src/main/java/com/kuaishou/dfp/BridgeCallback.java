/*
 * Declares the single call the bridge service makes into each registered client, with the
 * descriptor and transaction code that both Binder sides must agree on.
 */
package com.kuaishou.dfp;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback the bridge service calls in each registered process (the AIDL interface's Java
 * form; its Binder side is BridgeCallbackStub).
 */
public interface BridgeCallback extends IInterface {
    String DESCRIPTOR = "com.kuaishou.dfp.BridgeCallback";
    /**
     * The code is the first user transaction, which BridgeCallbackStub both sends and dispatches
     * on.
     */
    int TRANSACTION_onMessage = android.os.IBinder.FIRST_CALL_TRANSACTION;

    void onMessage(String message) throws RemoteException;
}
