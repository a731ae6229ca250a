/*
 * Binder interface through which one process tells another that named tables changed. asInterface
 * turns a raw IBinder into this interface: a same-process object registered under the descriptor
 * is returned as is, and anything else is wrapped in a Proxy that sends the call across processes.
 */
package app.database;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InvalidationCallback extends IInterface {
    void broadcastInvalidation(String[] strArr) throws RemoteException;

    abstract class Stub extends Binder implements InvalidationCallback {
        public static final int DEFAULT_TRANSACTION;

        static {
            DEFAULT_TRANSACTION = 0;
        }

        public static InvalidationCallback asInterface(IBinder iBinder) {
            // A null binder yields null rather than a proxy.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof InvalidationCallback)) {
                return new Proxy(iBinder);
            }
            return (InvalidationCallback) queryLocalInterface;
        }

        public static class Proxy implements InvalidationCallback {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void broadcastInvalidation(String[] strArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    obtain.writeStringArray(strArr);
                    // Sends transaction code 1 with no reply parcel and flag 1, which is Binder's
                    // one-way flag, so the call returns without waiting for the receiver.
                    if (!this.remote.transact(1, obtain, null, 1)) {
                        int i = Stub.DEFAULT_TRANSACTION;
                    }
                } finally {
                    // The parcel goes back to the pool even if writing or transacting throws.
                    obtain.recycle();
                }
            }
        }
    }
}
