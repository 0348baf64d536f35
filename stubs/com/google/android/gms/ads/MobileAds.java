// Stand-in for Google Mobile Ads' MobileAds (the ad SDK is not rebuilt): initializes at once on the main looper.
// Settings for runs and tests: failLoads makes every AdMob load fail, revenueMicros is what each shown ad pays.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static boolean failLoads;
    public static long revenueMicros;

    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static InitializationStatus initializationStatus;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        mainHandler.post(() -> {
            initializationStatus = new InitializationStatus();
            if (listener != null) listener.onInitializationComplete(initializationStatus);
        });
    }

    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    public static void disableMediationAdapterInitialization(Context context) {
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        mainHandler.post(() -> {
            if (listener != null) listener.onAdInspectorClosed(null);
        });
    }

    static AdValue paidValue() {
        return new AdValue(revenueMicros > 0 ? AdValue.PrecisionType.PRECISE : AdValue.PrecisionType.UNKNOWN, "USD", revenueMicros);
    }
}
