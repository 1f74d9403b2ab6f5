/*
 * Receives media-session callbacks over Binder. A remote sender issues transactions numbered 1 to
 * 13, and MediaControllerCallbackStub unpacks each one from the incoming Parcel and calls the
 * matching abstract method, which a subclass implements. Values are read by position, so the
 * layout must match the sender's write order field for field. Each nullable object argument
 * travels as an int presence flag, followed by the object's parcelled form only when the flag is
 * nonzero. None of codes 1 to 13 writes anything into the reply Parcel.
 */
package app.media.session.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.util.List;

public interface IMediaControllerCallback extends IInterface {

    /**
     * Callback receivers extend this class and implement the interface methods. Instances are
     * Binder objects, so they can be handed to another process as the callback endpoint.
     */
    public static abstract class MediaControllerCallbackStub extends Binder implements IMediaControllerCallback {

        public MediaControllerCallbackStub() {
            // Binds the descriptor to this object, so a same-process queryLocalInterface with that
            // string returns it directly. The string must also equal the token the sender writes,
            // because every case checks it with enforceInterface.
            attachInterface(this, "android.support.v4.media.session.IMediaControllerCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Shared by cases 10 and 11. It starts false and becomes true for any nonzero int
                // read there, so 1 and -1 both arrive as true.
                boolean enabled = false;
                switch (code) {
                    case 1:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        // The event name is read before the presence flag. A flag of 0 yields a
                        // null extras Bundle and consumes no further bytes.
                        onEvent(parcel.readString(), parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
                        return true;
                    case 2:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        onSessionDestroyed();
                        return true;
                    case 3:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        onPlaybackStateChanged(parcel.readInt() != 0 ? PlaybackStateCompat.CREATOR.createFromParcel(parcel) : null);
                        return true;
                    case 4:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        onMetadataChanged(parcel.readInt() != 0 ? MediaMetadataCompat.CREATOR.createFromParcel(parcel) : null);
                        return true;
                    case 5:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        // The queue list has no separate flag. createTypedArrayList reads the
                        // element count itself and returns null when that count is -1.
                        onQueueChanged(parcel.createTypedArrayList(MediaSessionCompat.QueueItem.CREATOR));
                        return true;
                    case 6:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        // TextUtils.CHAR_SEQUENCE_CREATOR restores the title as a CharSequence,
                        // including any styling spans the sender wrote.
                        onQueueTitleChanged(parcel.readInt() != 0 ? TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel) : null);
                        return true;
                    case 7:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        onExtrasChanged(parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null);
                        return true;
                    case 8:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        onVolumeInfoChanged(parcel.readInt() != 0 ? ParcelableVolumeInfo.CREATOR.createFromParcel(parcel) : null);
                        return true;
                    case 9:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        onRepeatModeChanged(parcel.readInt());
                        return true;
                    case 10:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        if (parcel.readInt() != 0) {
                            enabled = true;
                        }
                        onShuffleModeChangedRemoved(enabled);
                        return true;
                    case 11:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        if (parcel.readInt() != 0) {
                            enabled = true;
                        }
                        onCaptioningEnabledChanged(enabled);
                        return true;
                    case 12:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        onShuffleModeChanged(parcel.readInt());
                        return true;
                    case 13:
                        parcel.enforceInterface("android.support.v4.media.session.IMediaControllerCallback");
                        onSessionReady();
                        return true;
                    default:
                        // Unrecognised codes go to Binder's default handling, which returns false
                        // for codes it does not know.
                        return super.onTransact(code, parcel, reply, flags);
                }
            } else {
                reply.writeString("android.support.v4.media.session.IMediaControllerCallback");
                return true;
            }
        }
    }

    /**
     * Called from transaction 11. Any nonzero int in the Parcel arrives here as true.
     */
    void onCaptioningEnabledChanged(boolean enabled);

    void onEvent(String event, Bundle extras);

    void onExtrasChanged(Bundle bundle);

    void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat);

    void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat);

    void onQueueChanged(List<MediaSessionCompat.QueueItem> list);

    void onQueueTitleChanged(CharSequence charSequence);

    void onRepeatModeChanged(int repeatMode);

    void onSessionDestroyed();

    void onSessionReady();

    void onShuffleModeChanged(int shuffleMode);

    void onShuffleModeChangedRemoved(boolean enabled);

    void onVolumeInfoChanged(ParcelableVolumeInfo parcelableVolumeInfo);
}
