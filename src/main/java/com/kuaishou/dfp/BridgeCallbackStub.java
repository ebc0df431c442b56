/*
 * Lets the bridge service call onMessage in another process. A client subclass supplies onMessage,
 * and the constructor registers it under DESCRIPTOR. In the same process, asInterface then returns
 * the object itself. A binder from elsewhere is wrapped in Proxy, which writes the interface token
 * and the message, transacts and rethrows any exception the far side reported. onTransact on the
 * receiving side checks that token and reads the string in the same order.
 */
package com.kuaishou.dfp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder side of BridgeCallback, as the aidl tool lays it out: subclasses implement onMessage,
 * asInterface gives the local object or a proxy for a remote one.
 */
public abstract class BridgeCallbackStub extends Binder implements BridgeCallback {

    public BridgeCallbackStub() {
        // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
        // object without a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    public static BridgeCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder living in this process answers with the object itself, so local calls skip
        // parceling entirely.
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof BridgeCallback) {
            return (BridgeCallback) local;
        }
        // A new Proxy is made on every call, so two wrappers of one remote binder are different
        // objects; compare them through asBinder.
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Answers the descriptor query that Binder clients use to learn which interface this
        // binder speaks.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        if (code == TRANSACTION_onMessage) {
            // Throws a SecurityException when the caller's token is not DESCRIPTOR, so a call
            // meant for another interface never reaches onMessage.
            data.enforceInterface(DESCRIPTOR);
            onMessage(data.readString());
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Stands in for a callback living in another process; every call becomes one Binder
     * transaction on the stored binder.
     */
    private static class Proxy implements BridgeCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onMessage(String message) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(message);
                // Flags 0 make this a two-way call: it returns only after the remote onMessage
                // finishes, and readException then rethrows what it threw.
                remote.transact(TRANSACTION_onMessage, data, reply, 0);
                reply.readException();
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }
    }
}
