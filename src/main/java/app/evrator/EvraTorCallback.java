package app.evrator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface for trusted web activity callbacks. Only the lookup and the proxy wrapper are
 * defined, and no call methods.
 */
public interface EvraTorCallback extends IInterface {

    public static abstract class EvraTorCallbackStub extends Binder implements EvraTorCallback {

        /**
         * Returns null for a null binder. Returns the local object when the binder is in this
         * process and implements the interface. Otherwise wraps it in a proxy.
         */
        public static EvraTorCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("android.support.customtabs.trusted.IEvraTorCallback");
            if (queryLocalInterface != null && (queryLocalInterface instanceof EvraTorCallback)) {
                return (EvraTorCallback) queryLocalInterface;
            }
            return new EvraTorCallbackProxy(binder);
        }

        /**
         * Holds only the remote binder and adds no calls of its own.
         */
        public static class EvraTorCallbackProxy implements EvraTorCallback {
            public IBinder binder;

            public EvraTorCallbackProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }
        }
    }
}
