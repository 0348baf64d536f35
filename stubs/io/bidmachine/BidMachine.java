// Stand-in for the BidMachine SDK entry point: initialize completes on the main looper; privacy
// values are kept as told.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BidMachine {
    /** Setting: make every ad load fail with NO_FILL (103). */
    public static boolean failLoads;
    /** Setting: how long a shown full-screen ad plays before it closes, 5 s by default. */
    public static long playMillis = 5000;
    /** Setting: price reported in each auction result, 0 by default. */
    public static double price;
    public static boolean consent;
    public static String usPrivacyString;
    private static boolean initialized;

    private BidMachine() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String sourceId, InitializationCallback callback) {
        post(() -> {
            initialized = true;
            if (callback != null) callback.onInitialized();
        });
    }

    public static void setLoggingEnabled(boolean enabled) {}

    public static void setTestMode(boolean testMode) {}

    public static void setConsentConfig(boolean hasConsent, String consentString) {
        consent = hasConsent;
    }

    public static void setUSPrivacyString(String value) {
        usPrivacyString = value;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on the main looper once a shown ad has played for playMillis in real time. */
    public static void afterPlay(Runnable r) {
        standins.RealTime.later(playMillis, r);
    }
}
