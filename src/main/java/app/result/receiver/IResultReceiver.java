/*
 * Carries a result code and an optional Bundle across processes. ResultReceiverProxy writes them
 * into a Parcel and sends transaction 1 one-way. ResultReceiverStub on the receiving side reads
 * them back in the same order and calls send. asInterface returns the local object when the binder
 * lives in this process and a proxy otherwise.
 */
package app.result.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

    public static abstract class ResultReceiverStub extends Binder implements IResultReceiver {

        public static class ResultReceiverProxy implements IResultReceiver {
            /**
             * Static fallback shared by all proxies and read through getDefaultImpl. While it is
             * null, no fallback call is made.
             */
            public static IResultReceiver defaultImpl;
            public IBinder binder;

            public ResultReceiverProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void send(int resultCode, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    // Presence flag: 1 followed by the Bundle, or 0 alone for null. This matches
                    // the read in onTransact.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY sends without waiting, so there is no reply Parcel and no remote
                    // exception to read. When transact returns false, the call goes to the default
                    // implementation if one is set; otherwise it is dropped.
                    if (!this.binder.transact(1, data, null, IBinder.FLAG_ONEWAY) && ResultReceiverStub.getDefaultImpl() != null) {
                        ResultReceiverStub.getDefaultImpl().send(resultCode, bundle);
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        public static IResultReceiver getDefaultImpl() {
            return ResultReceiverProxy.defaultImpl;
        }

        public static IResultReceiver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (queryLocalInterface != null && (queryLocalInterface instanceof IResultReceiver)) {
                return (IResultReceiver) queryLocalInterface;
            }
            return new ResultReceiverProxy(iBinder);
        }

        public ResultReceiverStub() {
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            // Only code 1 carries a call. INTERFACE_TRANSACTION is answered with the descriptor,
            // and every other code goes to Binder's default handling.
            if (code != 1) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, parcel, reply, flags);
                }
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            }
            parcel.enforceInterface("android.support.v4.os.IResultReceiver");
            send(parcel.readInt(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
            return true;
        }
    }

    void send(int resultCode, Bundle bundle) throws RemoteException;
}
