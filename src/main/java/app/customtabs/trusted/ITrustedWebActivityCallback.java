/*
 * Turns a Binder into an ITrustedWebActivityCallback: asInterface looks for a local object
 * registered under the descriptor string and otherwise wraps the binder in a proxy that only gives
 * the binder back.
 */
package app.customtabs.trusted;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface for trusted web activity callbacks. Only the lookup and the proxy wrapper are
 * defined, and no call methods.
 */
public interface ITrustedWebActivityCallback extends IInterface {

    public static abstract class TrustedWebActivityCallbackStub extends Binder implements ITrustedWebActivityCallback {

        /**
         * Returns null for a null binder. Returns the local object when the binder is in this
         * process and implements the interface. Otherwise wraps it in a proxy.
         */
        public static ITrustedWebActivityCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds an object only if attachInterface was called with this
            // same descriptor, so a stub that never did that is wrapped in a proxy even in its own
            // process.
            IInterface queryLocalInterface = binder.queryLocalInterface("android.support.customtabs.trusted.ITrustedWebActivityCallback");
            if (queryLocalInterface != null && (queryLocalInterface instanceof ITrustedWebActivityCallback)) {
                return (ITrustedWebActivityCallback) queryLocalInterface;
            }
            // The proxy offers only asBinder, so a caller can do nothing with a remote callback
            // but pass its binder on.
            return new TrustedWebActivityCallbackProxy(binder);
        }

        /**
         * Holds only the remote binder and adds no calls of its own.
         */
        public static class TrustedWebActivityCallbackProxy implements ITrustedWebActivityCallback {
            public IBinder binder;

            public TrustedWebActivityCallbackProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
