// Stand-in for the ironSource SDK demand-only calls: loads answer on the main looper (fail when
// failLoads is set); shows report opened, (rewarded), then closed once the ad has played for playMillis.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    /** Setting: make every load fail with no fill (509). */
    public static boolean failLoads;
    /** Setting: how long a shown full-screen ad plays before it closes, 5 s by default. */
    public static long playMillis = 5000;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedListener;
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewarded = new HashSet<>();

    private IronSource() {}

    private static IronSourceError noFill() {
        return new IronSourceError(509, "No ads to show");
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        layout.setPlacementName(instanceId);
        post(() -> {
            if (layout.getBannerDemandOnlyListener() == null) return;
            if (failLoads) {
                layout.getBannerDemandOnlyListener().onBannerAdLoadFailed(instanceId, noFill());
            } else {
                layout.getBannerDemandOnlyListener().onBannerAdLoaded(instanceId);
                layout.getBannerDemandOnlyListener().onBannerAdShown(instanceId);
            }
        });
    }

    /**
     * destroyISDemandOnlyBanner has an empty body in this stub, unlike ironSource, which destroys
     * the banner loaded for this instance id.
     */
    public static void destroyISDemandOnlyBanner(String instanceId) {}

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        post(() -> {
            if (interstitialListener == null) return;
            if (failLoads) {
                interstitialListener.onInterstitialAdLoadFailed(instanceId, noFill());
            } else {
                readyInterstitials.add(instanceId);
                interstitialListener.onInterstitialAdReady(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    /**
     * In this stub, a show with no ready interstitial for this id still reports opened and then
     * closed, where ironSource would report onInterstitialAdShowFailed.
     */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        readyInterstitials.remove(instanceId);
        post(() -> {
            if (interstitialListener == null) return;
            interstitialListener.onInterstitialAdOpened(instanceId);
            afterPlay(() -> {
                if (interstitialListener != null) interstitialListener.onInterstitialAdClosed(instanceId);
            });
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        post(() -> {
            if (rewardedListener == null) return;
            if (failLoads) {
                rewardedListener.onRewardedVideoAdLoadFailed(instanceId, noFill());
            } else {
                readyRewarded.add(instanceId);
                rewardedListener.onRewardedVideoAdLoadSuccess(instanceId);
            }
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewarded.contains(instanceId);
    }

    /**
     * In this stub, a show without a loaded video for this id still opens, rewards and closes,
     * where ironSource would report onRewardedVideoAdShowFailed.
     */
    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        readyRewarded.remove(instanceId);
        post(() -> {
            if (rewardedListener == null) return;
            rewardedListener.onRewardedVideoAdOpened(instanceId);
            rewardedListener.onRewardedVideoAdRewarded(instanceId);
            afterPlay(() -> {
                if (rewardedListener != null) rewardedListener.onRewardedVideoAdClosed(instanceId);
            });
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r on the main looper once a shown ad has played for playMillis in real time. */
    private static void afterPlay(Runnable r) {
        standins.RealTime.later(playMillis, r);
    }
}
