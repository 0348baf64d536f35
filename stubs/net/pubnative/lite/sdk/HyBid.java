// Stand-in for the Verve HyBid SDK entry point: initialize answers on the main looper (false when
// failInit is set); failLoads makes every ad load fail.
package net.pubnative.lite.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class HyBid {
    public interface InitialisationListener {
        void onInitialisationFinished(boolean success);
    }

    /** Setting: make initialize report failure. */
    public static boolean failInit;
    /** Setting: make every ad load fail. */
    public static boolean failLoads;
    private static boolean initialized;
    private static final UserDataManager userDataManager = new UserDataManager();

    private HyBid() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(String appToken, Application application, InitialisationListener listener) {
        post(() -> {
            initialized = !failInit;
            if (listener != null) listener.onInitialisationFinished(!failInit);
        });
    }

    public static UserDataManager getUserDataManager() {
        return userDataManager;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
