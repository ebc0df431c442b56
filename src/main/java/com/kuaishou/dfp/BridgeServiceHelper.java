/*
 * Turns BridgeService calls into Binder transactions and back. onTransact reads each incoming
 * call's argument in the order Proxy.call wrote it and hands it to the methods the service
 * implements. The Proxy serves a binder from another process and funnels every call through one
 * helper, which writes the interface token followed by either one binder or one string. The
 * transaction codes from BridgeService tie the two sides together, so changing a method's argument
 * means changing both the Proxy method and its case here.
 */
package com.kuaishou.dfp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of BridgeService, as the aidl tool lays it out: the service implements the
 * methods, clients get the local object or a proxy through asInterface.
 */
public abstract class BridgeServiceHelper extends Binder implements BridgeService {

    public BridgeServiceHelper() {
        // Attaching the interface lets asInterface hand back this object directly to callers in
        // the service's own process.
        attachInterface(this, DESCRIPTOR);
    }

    public static BridgeService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // Same-process callers get the service object itself and bypass parceling; others get a
        // fresh Proxy.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof BridgeService) {
            return (BridgeService) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Every case first checks the interface token, then reads exactly one argument, calls the
        // method and writes an empty success reply for Proxy.call's readException.
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_registerBinder:
                data.enforceInterface(DESCRIPTOR);
                registerBinder(data.readStrongBinder());
                reply.writeNoException();
                return true;
            case TRANSACTION_unregisterBinder:
                data.enforceInterface(DESCRIPTOR);
                unregisterBinder(data.readStrongBinder());
                reply.writeNoException();
                return true;
            case TRANSACTION_registerCallback:
                data.enforceInterface(DESCRIPTOR);
                // The raw binder becomes a BridgeCallback, a proxy when the callback lives in the
                // client's process; a null binder stays null, which the service's methods skip.
                registerCallback(BridgeCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_unregisterCallback:
                data.enforceInterface(DESCRIPTOR);
                unregisterCallback(BridgeCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_sendMessage:
                data.enforceInterface(DESCRIPTOR);
                sendMessage(data.readString());
                reply.writeNoException();
                return true;
            default:
                // Codes not listed here fall back to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Used by clients in other processes; it holds only the service's binder and keeps no state of
     * its own.
     */
    private static class Proxy implements BridgeService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * isBinder picks which single argument follows the token; the other is ignored. For
         * example, sendMessage("x") writes the token and then the string "x", never a binder.
         */
        private void call(int code, IBinder binder, String text, boolean isBinder) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // The written type must match what onTransact reads for the same code,
                // readStrongBinder or readString, or the service reads garbage.
                if (isBinder) {
                    data.writeStrongBinder(binder);
                } else {
                    data.writeString(text);
                }
                // Flags 0 block the caller until the service's method returns; readException
                // rethrows any exception the service reported.
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                // Recycled in finally so a RemoteException from transact still returns both
                // parcels.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void registerBinder(IBinder token) throws RemoteException {
            call(TRANSACTION_registerBinder, token, null, true);
        }

        @Override
        public void unregisterBinder(IBinder token) throws RemoteException {
            call(TRANSACTION_unregisterBinder, token, null, true);
        }

        @Override
        public void registerCallback(BridgeCallback callback) throws RemoteException {
            // A null callback is sent as a null binder; on the service side asInterface turns that
            // back into null.
            call(TRANSACTION_registerCallback, callback == null ? null : callback.asBinder(), null, true);
        }

        @Override
        public void unregisterCallback(BridgeCallback callback) throws RemoteException {
            call(TRANSACTION_unregisterCallback, callback == null ? null : callback.asBinder(), null, true);
        }

        @Override
        public void sendMessage(String message) throws RemoteException {
            call(TRANSACTION_sendMessage, null, message, false);
        }
    }
}
