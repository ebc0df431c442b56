/*
 * Declares the bridge's five remote calls and their transaction codes, which BridgeServiceHelper's
 * dispatcher and proxy both switch on.
 */
package com.kuaishou.dfp;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The bridge service's interface (the AIDL interface's Java form; its Binder side is
 * BridgeServiceHelper): client tokens and callbacks register with it, and sendMessage passes a
 * message to every registered callback.
 */
public interface BridgeService extends IInterface {
    String DESCRIPTOR = "com.kuaishou.dfp.BridgeService";
    /**
     * The codes run consecutively from FIRST_CALL_TRANSACTION by position, so inserting or
     * reordering a method changes the numbers and both processes must be built from the same
     * interface.
     */
    int TRANSACTION_registerBinder = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_unregisterBinder = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 4;

    void registerBinder(IBinder token) throws RemoteException;

    void unregisterBinder(IBinder token) throws RemoteException;

    void registerCallback(BridgeCallback callback) throws RemoteException;

    void unregisterCallback(BridgeCallback callback) throws RemoteException;

    void sendMessage(String message) throws RemoteException;
}
