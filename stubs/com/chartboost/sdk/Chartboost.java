// Stand-in for the Chartboost SDK entry point: start completes on the main looper (with a
// StartError when failStart is set); consents are kept as told.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.DataUseConsent;

import java.util.ArrayList;
import java.util.List;

public final class Chartboost {
    /** Setting: make start fail. */
    public static boolean failStart;
    /** Setting: make every cache (load) fail with NO_AD_FOUND. */
    public static boolean failLoads;
    /** Setting: how long a shown full-screen ad plays before it closes, 5 s by default. */
    public static long playMillis = 5000;
    public static final List<DataUseConsent> consents = new ArrayList<>();
    private static boolean started;

    private Chartboost() {}

    public static boolean isSdkStarted() {
        return started;
    }

    public static void addDataUseConsent(Context context, DataUseConsent consent) {
        consents.add(consent);
    }

    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        post(() -> {
            started = !failStart;
            callback.onStartCompleted(failStart ? new StartError(StartError.Code.INTERNAL) : null);
        });
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on the main looper once a shown ad has played for playMillis in real time. */
    public static void afterPlay(Runnable r) {
        standins.RealTime.later(playMillis, r);
    }
}
