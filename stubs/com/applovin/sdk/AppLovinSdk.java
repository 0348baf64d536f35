// Stand-in for AppLovin's AppLovinSdk (the ad SDK is not rebuilt): initializes at once on the main looper.
// Settings for runs and tests: failLoads makes every MAX ad load fail, revenue is what each shown ad pays,
// playMillis is how long a shown full-screen ad plays,
// customNetworks names the custom network adapters that the waterfall loads by class name.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppLovinSdk {
    public static boolean failLoads;
    public static double revenue;
    public static String countryCode = "";
    /** The network that serves MAX's own fill (MaxAd.getNetworkName), as the dashboard's waterfall would name it. */
    public static String networkName = "AppLovin";
    /** A shown full-screen ad stays on screen in AppLovinFullscreenActivity until that activity is finished;
     *  unset, it is hidden once it has played for playMillis. */
    public static boolean holdFullscreenAds;
    /** How long a shown full-screen ad plays before the user closes it: by default the 5 s that the game's
     *  rewarded grant asks of a watched video. */
    public static long playMillis = 5000;
    /** The custom networks of every MAX waterfall, tried in order before MAX's own fill (the dashboard's
     *  setting): the adapter's class name, which MAX instantiates by that name, and its placement id. */
    public static final Map<String, String> customNetworks = new LinkedHashMap<>();

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private boolean initialized;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onSdkInitialized(new AppLovinSdkConfiguration(countryCode, configuration.getAdUnitIds()));
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void showMediationDebugger() {
        Log.i("AppLovinSdk", "mediation debugger shown (stand-in)");
    }
}
