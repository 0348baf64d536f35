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
    /** Setting: how long a shown full-screen ad plays before it closes, 5 s by default. */
    public static long playMillis = 5000;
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

    /** Runs r on the main looper once a shown ad has played for playMillis in real time. */
    public static void afterPlay(Runnable r) {
        standins.RealTime.later(playMillis, r);
    }
}
