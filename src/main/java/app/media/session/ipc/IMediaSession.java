/*
 * Client side of a media session over Binder. asInterface turns a session IBinder into an
 * IMediaSession. MediaSessionProxy then marshals each call into a Parcel, sends it under a
 * transaction code and unpacks the reply. Transactions use flag 0, so each call blocks until the
 * remote side answers.
 */
package app.media.session.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;

public interface IMediaSession extends IInterface {

    public static abstract class MediaSessionStub extends Binder implements IMediaSession {

        /**
         * Returns null for a null binder. If the binder was registered in this process under the
         * same descriptor, its own local object comes back; otherwise a new proxy wraps it.
         */
        public static IMediaSession asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.v4.media.session.IMediaSession");
            if (queryLocalInterface != null && (queryLocalInterface instanceof IMediaSession)) {
                return (IMediaSession) queryLocalInterface;
            }
            return new MediaSessionProxy(iBinder);
        }

        public static class MediaSessionProxy implements IMediaSession {
            public IBinder binder;

            public MediaSessionProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public boolean sendMediaButton(KeyEvent keyEvent) throws RemoteException {
                // Sends code 2 with a presence flag and then the KeyEvent. The reply holds an
                // exception header followed by an int, where 0 means false and any other value
                // means true.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    data.writeInterfaceToken("android.support.v4.media.session.IMediaSession");
                    if (keyEvent != null) {
                        data.writeInt(1);
                        keyEvent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.binder.transact(2, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result int is read.
                    reply.readException();
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    // Both Parcels come from a shared pool and are returned here whether or not
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IMediaControllerCallback iMediaControllerCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.media.session.IMediaSession");
                    // Sends the callback's Binder object so the session can call back across
                    // processes. A null callback sends a null binder.
                    data.writeStrongBinder(iMediaControllerCallback != null ? iMediaControllerCallback.asBinder() : null);
                    this.binder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void registerCallback(IMediaControllerCallback iMediaControllerCallback) throws RemoteException;

    boolean sendMediaButton(KeyEvent keyEvent) throws RemoteException;
}
