// Stand-in for the Vungle ads SDK entry point: init reports success on the main looper unless failInit is set.
package com.vungle.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class VungleAds {
    /** Setting: make init report an error. */
    public static boolean failInit;
    /** Setting: make every ad load fail. */
    public static boolean failLoads;
    /** Setting: how long a shown full-screen ad plays before it closes, 5 s by default. */
    public static long playMillis = 5000;
    private static boolean initialized;

    private VungleAds() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Context context, String appId, InitializationListener listener) {
        post(() -> {
            if (failInit) {
                listener.onError(new VungleError(3, "init failed"));
            } else {
                initialized = true;
                listener.onSuccess();
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on the main looper once a shown ad has played for playMillis in real time. */
    static void afterPlay(Runnable r) {
        standins.RealTime.later(playMillis, r);
    }
}
