/*
 * Runs the stubs and proxies inside one process: a result receiver, a media session proxy talking
 * to a test session, the controller callback that session calls back, and the trusted web activity
 * lookup. Every callback appends a line to calls, and since an in-process Binder.transact runs
 * onTransact straight away on the calling thread, even one-way calls land in a fixed order that
 * the last assertion checks.
 */
package app.media.session.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import app.customtabs.trusted.ITrustedWebActivityCallback.TrustedWebActivityCallbackStub;
import app.media.session.ipc.IMediaControllerCallback.MediaControllerCallbackStub;
import app.media.session.ipc.IMediaSession.MediaSessionStub;
import app.result.receiver.IResultReceiver.ResultReceiverStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {

    static final String SESSION = "android.support.v4.media.session.IMediaSession";
    static final String CALLBACK = "android.support.v4.media.session.IMediaControllerCallback";

    final List<String> calls = new ArrayList<>();

    /** A media session in this process: it answers the proxy's two calls. */
    class Session extends Binder {
        IBinder callback;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Throws unless the caller wrote the session descriptor first, so a proxy using the
            // wrong token fails here.
            data.enforceInterface(SESSION);
            // Code 2 is taken as sendMediaButton: an int flag says whether a KeyEvent follows, and
            // the answer is 1 only for a media play key. Every other code is treated as
            // registerCallback and keeps the binder it sends.
            if (code == 2) {
                KeyEvent key = data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null;
                reply.writeNoException();
                reply.writeInt(key != null && key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY ? 1 : 0);
            } else {
                callback = data.readStrongBinder();
                reply.writeNoException();
            }
            return true;
        }

        /** Calls the registered controller callback as a remote session would. */
        void call(int code, Object... args) throws Exception {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(CALLBACK);
            // Each argument is written the way the callback stub reads it: Integers as ints, a
            // Bundle behind a non-zero presence flag, anything else as a String.
            for (Object arg : args)
                if (arg instanceof Integer) data.writeInt((Integer) arg);
                else if (arg instanceof Bundle) { data.writeInt(1); ((Bundle) arg).writeToParcel(data, 0); }
                else data.writeString((String) arg);
            assertTrue(callback.transact(code, data, null, IBinder.FLAG_ONEWAY));
            data.recycle();
        }
    }

    @Test
    public void aProxyCallReachesTheStubThroughItsBinder() throws Exception {
        // IResultReceiver: a local stub is its own interface; its proxy's one-way send reaches it
        ResultReceiverStub receiver = new ResultReceiverStub() {
            @Override public void send(int code, Bundle data) { calls.add("send " + code + " " + data.getString("tone")); }
        };
        // A local stub is returned as itself, so calls on it skip parcelling.
        assertSame(receiver, ResultReceiverStub.asInterface(receiver));
        Bundle result = new Bundle();
        result.putString("tone", "Tone 3");
        // The proxy's one-way send goes through the receiver's binder and back into its own send,
        // which logs the code and the bundle's tone.
        new ResultReceiverStub.ResultReceiverProxy(receiver).send(5, result);

        // IMediaSession's proxy against a session that answers; the session then calls the registered callback
        Session session = new Session();
        IMediaSession proxy = MediaSessionStub.asInterface(session);
        assertTrue(proxy.sendMediaButton(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY)));
        // With a null key the session finds a zero flag and answers 0, so the proxy returns false.
        assertFalse(proxy.sendMediaButton(null));
        MediaControllerCallbackStub callback = new MediaControllerCallbackStub() {
            public void onCaptioningEnabledChanged(boolean z) { calls.add("captioning " + z); }
            public void onEvent(String s, Bundle b) { calls.add("event " + s + " " + b.getInt("id")); }
            public void onExtrasChanged(Bundle b) { }
            public void onMetadataChanged(MediaMetadataCompat m) { }
            public void onPlaybackStateChanged(PlaybackStateCompat p) { }
            public void onQueueChanged(List<MediaSessionCompat.QueueItem> l) { }
            public void onQueueTitleChanged(CharSequence c) { }
            public void onRepeatModeChanged(int i) { calls.add("repeat " + i); }
            public void onSessionDestroyed() { calls.add("destroyed"); }
            public void onSessionReady() { calls.add("ready"); }
            public void onShuffleModeChanged(int i) { }
            public void onShuffleModeChangedRemoved(boolean z) { }
            public void onVolumeInfoChanged(ParcelableVolumeInfo v) { }
        };
        proxy.registerCallback(callback);
        // The callback stub is its own binder, so the session receives the very same object.
        assertSame(callback, session.callback);
        // Codes 13, 1, 9, 11 and 2 reach onSessionReady, onEvent, onRepeatModeChanged,
        // onCaptioningEnabledChanged and onSessionDestroyed, as the final log shows; the int 1
        // arrives as true.
        session.call(13);
        Bundle event = new Bundle();
        event.putInt("id", 7);
        session.call(1, "alarm", event);
        session.call(9, 2);
        session.call(11, 1);
        session.call(2);
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION makes the stub write its descriptor into the reply.
        callback.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0);
        assertEquals(CALLBACK, reply.readString());

        // ITrustedWebActivityCallback: null stays null, an in-process binder gives its own object, any other a proxy on it
        TrustedWebActivityCallbackStub local = new TrustedWebActivityCallbackStub() {
            @Override public IBinder asBinder() { return this; }
        };
        // Without this registration queryLocalInterface would find nothing and asInterface would
        // wrap even this local stub in a proxy.
        local.attachInterface(local, "android.support.customtabs.trusted.ITrustedWebActivityCallback");
        assertNull(TrustedWebActivityCallbackStub.asInterface(null));
        assertSame(local, TrustedWebActivityCallbackStub.asInterface(local));
        Binder remote = new Binder();
        // A plain Binder has no registered interface, so it comes back wrapped, and the proxy's
        // asBinder returns it unchanged.
        assertSame(remote, TrustedWebActivityCallbackStub.asInterface(remote).asBinder());

        assertEquals(List.of("send 5 Tone 3", "ready", "event alarm 7", "repeat 2", "captioning true", "destroyed"), calls);
    }
}
