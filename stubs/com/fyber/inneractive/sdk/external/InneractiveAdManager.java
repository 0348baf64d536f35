// Stand-in for the Fyber Marketplace SDK entry point: initialize reports SUCCESSFULLY on the main
// looper unless failInit is set; privacy values are kept as told.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InneractiveAdManager {
    /** Setting: make initialize report a failure. */
    public static boolean failInit;
    /** Setting: make every ad request fail with NO_FILL. */
    public static boolean failLoads;
    /** Setting: how long a shown full-screen ad plays before it closes, 5 s by default. */
    public static long playMillis = 5000;
    public static Boolean gdprConsent;
    public static String usPrivacyString;
    public static String mediationName;
    public static String mediationVersion;
    private static boolean initialized;

    private InneractiveAdManager() {}

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        post(() -> {
            initialized = !failInit;
            listener.onFyberMarketplaceInitialized(failInit
                    ? OnFyberMarketplaceInitializedListener.FyberInitStatus.FAILED
                    : OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY);
        });
    }

    public static void setMediationName(String name) {
        mediationName = name;
    }

    public static void setMediationVersion(String version) {
        mediationVersion = version;
    }

    public static void clearGdprConsentData() {
        gdprConsent = null;
    }

    public static void clearUSPrivacyString() {
        usPrivacyString = null;
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void setUSPrivacyString(String value) {
        usPrivacyString = value;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on the main looper once a shown ad has played for playMillis in real time. */
    static void afterPlay(Runnable r) {
        standins.RealTime.later(playMillis, r);
    }
}
