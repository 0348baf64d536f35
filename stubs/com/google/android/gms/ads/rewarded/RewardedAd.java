// Stand-in for Google Mobile Ads' RewardedAd: load succeeds on the main looper unless MobileAds.failLoads;
// show reports showed, impression, the paid event (MobileAds.revenueMicros), the reward, then dismissed. The
// custom events named in MobileAds.customEvents come first: each adapter, made from its class name, loads the
// ad and shows it with the caller's callbacks (its ResponseInfo names the ad source "Custom Event"); AdMob's own fill
// answers when none of them fills.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediatedFullScreenEvents;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class RewardedAd {
    private final ResponseInfo responseInfo = new ResponseInfo();
    private final ResponseInfo customEventResponseInfo = new ResponseInfo("Custom Event");
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private MediationRewardedAd mediatedAd;
    private OnUserEarnedRewardListener rewardListener;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                loadFrom(context, new ArrayList<>(MobileAds.customEvents.entrySet()).iterator(), callback));
    }

    /** The next custom event loads the ad; after the last one, AdMob's own fill. */
    private static void loadFrom(Context context, Iterator<Map.Entry<String, Bundle>> events, RewardedAdLoadCallback callback) {
        while (events.hasNext()) {
            Map.Entry<String, Bundle> event = events.next();
            Adapter adapter = MobileAds.customEventAdapter(event.getKey(), context);
            if (adapter == null) continue;
            adapter.loadRewardedAd(new MediationRewardedAdConfiguration(context, event.getValue()),
                    new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                        @Override
                        public MediationRewardedAdCallback onSuccess(MediationRewardedAd mediationAd) {
                            RewardedAd ad = new RewardedAd();
                            ad.mediatedAd = mediationAd;
                            new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(ad));
                            return ad.new Events();
                        }

                        @Override
                        public void onFailure(AdError adError) {
                            new Handler(Looper.getMainLooper()).post(() -> loadFrom(context, events, callback));
                        }
                    });
            return;
        }
        if (MobileAds.failLoads) {
            callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
        } else {
            callback.onAdLoaded(new RewardedAd());
        }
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

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (mediatedAd != null) {
            this.rewardListener = rewardListener;
            mediatedAd.showAd(activity);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            OnPaidEventListener paid = onPaidEventListener;
            if (callback != null) callback.onAdShowedFullScreenContent();
            if (callback != null) callback.onAdImpression();
            if (paid != null) paid.onPaidEvent(new AdValue(MobileAds.revenueMicros > 0 ? AdValue.PrecisionType.PRECISE : AdValue.PrecisionType.UNKNOWN, "USD", MobileAds.revenueMicros));
            if (rewardListener != null) rewardListener.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
            if (callback != null) callback.onAdDismissedFullScreenContent();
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
