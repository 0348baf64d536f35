// Stand-in for the Oblatec audio-ad SDK's entry point (renamed outside SDK): init reports to the listener on the main looper.
package io.oblatec.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import io.oblatec.sdk.common.SdkInitializationListener;
import java.util.HashMap;
import java.util.Map;

public final class OblatecSDK {
    /** Set by a test to make initialize report a failure. */
    public static boolean failInit;
    /** Set by a test to make ad units report no fill. */
    public static boolean failLoads;
    /** ECPM that a loaded ad unit reports. */
    public static double ecpm;
    /** Revenue that an impression reports; 0 by default. */
    public static double revenue;
    /** How long a shown ad plays before it closes, 5 s by default. */
    public static long playMillis = 5000;

    static boolean initialized;
    static boolean doNotSell;
    static boolean paused;
    static String publisherUserId;
    static final Map<String, String> customAttributes = new HashMap<>();
    private static SdkInitializationListener listener;

    private OblatecSDK() {}

    public static void setOnInitializationListener(SdkInitializationListener l) { listener = l; }

    public static void initialize(Activity activity, String apiKey) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = !failInit && apiKey != null && !apiKey.isEmpty();
            if (listener == null) return;
            if (initialized) listener.onInitializationSucceed();
            else listener.onInitializationFailed(1, "initialization failed");
        });
    }

    public static void setPublisherUserID(String id) { publisherUserId = id; }
    public static void addCustomAttribute(String key, String value) { customAttributes.put(key, value); }
    public static void setDoNotSell(boolean value) { doNotSell = value; }
    public static void onPause() { paused = true; }
    public static void onResume() { paused = false; }
    public static boolean isInitialized() { return initialized; }

    /** Runs r on the main looper once a shown ad has played for playMillis in real time. */
    static void afterPlay(Runnable r) {
        standins.RealTime.later(playMillis, r);
    }
}
