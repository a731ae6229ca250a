/*
 * Receiving side of the multi-instance invalidation service: it unpacks incoming Binder
 * transactions and dispatches them to the subclass, which must also implement
 * IMultiInstanceInvalidationService or the casts fail. Code 1 registers a callback, code 2
 * unregisters one and code 3 broadcasts changed table names. Each of these first checks the
 * interface token.
 */
package app.database;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.room.IMultiInstanceInvalidationCallback;
import androidx.room.IMultiInstanceInvalidationService;

public abstract class InvalidationServiceStub extends Binder implements IInterface {
    public InvalidationServiceStub() {
        // Attaching the descriptor lets queryLocalInterface return this object to callers in the
        // same process, so they skip a proxy.
        attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        if (i != 1) {
            if (i == 2) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                IMultiInstanceInvalidationCallback asInterface = IMultiInstanceInvalidationCallback.Stub.asInterface(parcel.readStrongBinder());
                int readInt = parcel.readInt();
                IMultiInstanceInvalidationService stub = (IMultiInstanceInvalidationService) this;
                // Unregistration holds the service's monitor, so it cannot interleave with other
                // code synchronized on the same instance.
                synchronized (stub) {
                    stub.unregisterCallback(asInterface, readInt);
                }
                parcel2.writeNoException();
                return true;
            } else if (i == 3) {
                parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                int readInt2 = parcel.readInt();
                String[] createStringArray = parcel.createStringArray();
                ((IMultiInstanceInvalidationService) this).broadcastInvalidation(readInt2, createStringArray);
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                // For this code the descriptor string is written back, so a caller can check which
                // interface it reached.
                parcel2.writeString("androidx.room.IMultiInstanceInvalidationService");
                return true;
            }
        } else {
            parcel.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
            IMultiInstanceInvalidationCallback asInterface2 = IMultiInstanceInvalidationCallback.Stub.asInterface(parcel.readStrongBinder());
            // The string read after the callback binder is passed along, and the int the subclass
            // returns is sent back after the no-exception marker.
            int register = ((IMultiInstanceInvalidationService) this).registerCallback(asInterface2, parcel.readString());
            parcel2.writeNoException();
            parcel2.writeInt(register);
            return true;
        }
    }
}
