// Stand-in helper shared by the AdMob full-screen ad stand-ins (InterstitialAd, RewardedAd): load succeeds on the
// main looper (200 ms after the call, as a network fill would) unless MobileAds.failLoads; show reports showed,
// impression, the paid event (MobileAds.revenueMicros),
// the reward for rewarded ads, then dismissed once the ad has played for MobileAds.playMillis. The custom events
// named in MobileAds.customEvents come first: each adapter, made from its class name, loads the ad and shows it with
// the caller's callbacks (its ResponseInfo names the ad source "Custom Event"); AdMob's own fill answers when none of
// them fills.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * @param <M> the mediation ad a custom event adapter loads for this ad type
 * @param <C> the callback that adapter reports that ad's events to
 */
public abstract class AdMobFullScreenAdStandIn<M, C> {
    private final ResponseInfo responseInfo = new ResponseInfo();
    private final ResponseInfo customEventResponseInfo = new ResponseInfo("Custom Event");
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private M mediatedAd;
    private OnUserEarnedRewardListener rewardListener;

    /** How a custom event adapter is asked to load this ad type. */
    protected interface CustomEventLoad<M, C> {
        void load(Adapter adapter, Context context, Bundle serverParameters, MediationAdLoadCallback<M, C> callback);
    }

    /** Loads an ad on the main looper: the custom events first, then AdMob's own fill. */
    protected static <A extends AdMobFullScreenAdStandIn<M, C>, M, C> void loadAd(Context context, Supplier<A> newAd,
            CustomEventLoad<M, C> customEventLoad, Consumer<A> onLoaded, Consumer<LoadAdError> onFailed) {
        // as from the network, the fill answers a moment after load has returned, never while the caller is still in it
        standins.RealTime.later(200, () -> loadFrom(context, new ArrayList<>(MobileAds.customEvents.entrySet()).iterator(), newAd,
                customEventLoad, onLoaded, onFailed));
    }


    /** The next custom event loads the ad; after the last one, AdMob's own fill. */
    private static <A extends AdMobFullScreenAdStandIn<M, C>, M, C> void loadFrom(Context context,
            Iterator<Map.Entry<String, Bundle>> events, Supplier<A> newAd, CustomEventLoad<M, C> customEventLoad,
            Consumer<A> onLoaded, Consumer<LoadAdError> onFailed) {
        while (events.hasNext()) {
            Map.Entry<String, Bundle> event = events.next();
            Adapter adapter = MobileAds.customEventAdapter(event.getKey(), context);
            if (adapter == null) continue;
            customEventLoad.load(adapter, context, event.getValue(), new MediationAdLoadCallback<M, C>() {
                @Override
                public C onSuccess(M mediationAd) {
                    A ad = newAd.get();
                    ((AdMobFullScreenAdStandIn<M, C>) ad).mediatedAd = mediationAd;
                    new Handler(Looper.getMainLooper()).post(() -> onLoaded.accept(ad));
                    return ad.mediationCallback();
                }

                @Override
                public void onFailure(AdError adError) {
                    new Handler(Looper.getMainLooper()).post(() ->
                            loadFrom(context, events, newAd, customEventLoad, onLoaded, onFailed));
                }
            });
            return;
        }
        if (MobileAds.failLoads) {
            onFailed.accept(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        } else {
            onLoaded.accept(newAd.get());
        }
    }

    /** The callback handed to the custom event adapter that loaded this ad: {@link #newEvents()}. */
    protected abstract C mediationCallback();

    /** Shows the ad a custom event adapter loaded. */
    protected abstract void showMediatedAd(M mediatedAd, Activity activity);

    /** What a custom event adapter reports, handed on to this ad's callbacks; serves either ad type's callback. */
    protected final MediatedFullScreenEvents newEvents() {
        return new Events();
    }

    public ResponseInfo getResponseInfo() {
        return mediatedAd != null ? customEventResponseInfo : responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** The show flow; rewardListener is null for ad types without a reward. */
    protected void showAd(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (mediatedAd != null) {
            this.rewardListener = rewardListener;
            showMediatedAd(mediatedAd, activity);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            OnPaidEventListener paid = onPaidEventListener;
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (callback != null) callback.onAdImpression();
            if (paid != null) paid.onPaidEvent(MobileAds.paidValue());
            if (rewardListener != null) rewardListener.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
            if (callback != null) standins.RealTime.later(MobileAds.playMillis, callback::onAdDismissedFullScreenContent);
        });
    }

    private final class Events extends MediatedFullScreenEvents {
        @Override
        protected FullScreenContentCallback callback() {
            return fullScreenContentCallback;
        }

        @Override
        protected OnPaidEventListener paidListener() {
            return onPaidEventListener;
        }

        @Override
        protected OnUserEarnedRewardListener rewardListener() {
            return rewardListener;
        }
    }
}
