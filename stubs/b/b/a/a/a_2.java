// Stand-in for the (name-scrambled) data service of the third cloud-game host (provider 3).
package b.b.a.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL-shaped service of a cloud-game host: the game sends bytes up with a, and gets bytes
 * down through the listener set with b.
 */
public interface a_2 extends IInterface {

    void a(byte[] data) throws RemoteException;

    void b(b_2 listener) throws RemoteException;

    abstract class a_3 extends Binder implements a_2 {
        static final String DESCRIPTOR = "b.b.a.a.a_2";
        static final int TRANSACTION_SEND = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_SET_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 1;

        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        public static a_2 e(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_SEND) {
                data.enforceInterface(DESCRIPTOR);
                a(data.createByteArray());
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_SET_LISTENER) {
                data.enforceInterface(DESCRIPTOR);
                b(b_2.a_2.e(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements a_2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void a(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(bytes);
                    remote.transact(TRANSACTION_SEND, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void b(b_2 listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    remote.transact(TRANSACTION_SET_LISTENER, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
