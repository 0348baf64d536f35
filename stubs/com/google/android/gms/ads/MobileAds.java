// Stand-in for Google Mobile Ads' MobileAds (the ad SDK is not rebuilt): initializes at once on the main looper.
// Settings for runs and tests: failLoads makes every AdMob load fail, revenueMicros is what each shown ad pays,
// playMillis is how long a shown full-screen ad plays,
// customEvents names the custom event adapters that mediation loads by class name.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** The custom events of every mediation group, tried in order before AdMob's own fill (the dashboard's
     *  setting): the adapter's class name, which the SDK instantiates by that name, and its server parameters
     *  ("label", "parameter"). */
    public static final Map<String, Bundle> customEvents = new LinkedHashMap<>();
    private static final Map<String, Adapter> customEventAdapters = new HashMap<>();
    public static boolean failLoads;
    public static long revenueMicros;
    /** How long a shown full-screen ad plays before the user closes it: by default the 5 s that the game's
     *  rewarded grant asks of a watched video. */
    public static long playMillis = 5000;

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

    /** The custom event adapter of that class, made by name and initialized once; null when it can't be made. */
    public static synchronized Adapter customEventAdapter(String className, Context context) {
        Adapter adapter = customEventAdapters.get(className);
        if (adapter != null) return adapter;
        try {
            adapter = (Adapter) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w("MobileAds", "custom event adapter " + className + " not loaded", e);
            return null;
        }
        List<MediationConfiguration> configurations = new ArrayList<>();
        configurations.add(new MediationConfiguration(customEvents.get(className)));
        adapter.initialize(context, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
            }

            @Override
            public void onInitializationFailed(String errorMessage) {
                Log.w("MobileAds", className + " failed to initialize: " + errorMessage);
            }
        }, configurations);
        customEventAdapters.put(className, adapter);
        return adapter;
    }

    static AdValue paidValue() {
        return new AdValue(revenueMicros > 0 ? AdValue.PrecisionType.PRECISE : AdValue.PrecisionType.UNKNOWN, "USD", revenueMicros);
    }
}
