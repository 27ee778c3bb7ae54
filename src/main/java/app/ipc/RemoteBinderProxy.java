/*
 * Base for client-side binder proxies. Subclasses get a request parcel stamped with the
 * descriptor, fill it, and hand it to one of the transact helpers. The helpers recycle the parcel,
 * so it must not be used afterwards.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteBinderProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteBinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    protected final void transactOneway(int transactionCode, Parcel parcel) {
        try {
            try {
                // Flag 1 is IBinder.FLAG_ONEWAY: the call does not wait, and no reply parcel is
                // used.
                this.binder.transact(transactionCode, parcel, (Parcel) null, 1);
            } finally {
                parcel.recycle();
            }
        } catch (RemoteException e) {
            // Propagates the checked exception without declaring it.
            throw rethrowUnchecked(e);
        }

    }

    protected final void transactAndRead(int transactionCode, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(transactionCode, parcel, reply, 0);
            // Rethrows an exception written by the remote side. The reply is then recycled without
            // being returned, so only calls with no result fit here.
            reply.readException();
        } finally {
            parcel.recycle();
            reply.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
