// Stand-in for the InMobi SDK entry point: init completes on the main looper (with an Error when
// failInit is set); consent is kept as told.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public final class InMobiSdk {
    /** Setting: make init fail. */
    public static boolean failInit;
    /** Setting: make every ad load fail with NO_FILL. */
    public static boolean failLoads;
    /** Setting: how long a shown full-screen ad plays before it closes, 5 s by default. */
    public static long playMillis = 5000;
    public static JSONObject partnerGdprConsent;
    private static boolean initialized;

    private InMobiSdk() {}

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        partnerGdprConsent = consent;
        post(() -> {
            initialized = !failInit;
            listener.onInitializationComplete(failInit ? new Error("init failed") : null);
        });
    }

    public static JSONObject publisherProvidedUnifiedId;

    public static void setPublisherProvidedUnifiedId(JSONObject ids) {
        publisherProvidedUnifiedId = ids;
    }

    public static void setPartnerGDPRConsent(JSONObject consent) {
        partnerGdprConsent = consent;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on the main looper once a shown ad has played for playMillis in real time. */
    public static void afterPlay(Runnable r) {
        standins.RealTime.later(playMillis, r);
    }
}
