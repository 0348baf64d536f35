// Stand-in for the Unity Ads SDK entry point: initialize, load and show answer on the main
// looper; failInit/failLoads make them fail; show reports start, then COMPLETED once the ad has played for playMillis.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT }

    public enum UnityAdsShowError { NOT_INITIALIZED, NOT_READY, VIDEO_PLAYER_ERROR, INVALID_ARGUMENT, NO_CONNECTION, ALREADY_SHOWING, INTERNAL_ERROR, TIMEOUT }

    public enum UnityAdsShowCompletionState { SKIPPED, COMPLETED }

    /** Setting: make initialize fail. */
    public static boolean failInit;
    /** Setting: make every load fail with NO_FILL. */
    public static boolean failLoads;
    /** Setting: how long a shown full-screen ad plays before it closes, 5 s by default. */
    public static long playMillis = 5000;
    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<>();

    private UnityAds() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        post(() -> {
            initialized = !failInit;
            if (listener == null) return;
            if (failInit) {
                listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, "init failed");
            } else {
                listener.onInitializationComplete();
            }
        });
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        post(() -> {
            if (failLoads) {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no fill");
            } else {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        post(() -> {
            if (!loaded.remove(placementId)) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            afterPlay(() -> listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED));
        });
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on the main looper once a shown ad has played for playMillis in real time. */
    private static void afterPlay(Runnable r) {
        standins.RealTime.later(playMillis, r);
    }
}
