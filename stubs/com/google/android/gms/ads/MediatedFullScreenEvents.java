// Part of the Google Mobile Ads stand-in: what a custom event adapter reports about the full-screen ad it loaded,
// handed on to the app's FullScreenContentCallback, paid-event and reward listeners on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class MediatedFullScreenEvents implements MediationInterstitialAdCallback, MediationRewardedAdCallback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract FullScreenContentCallback callback();

    protected abstract OnPaidEventListener paidListener();

    protected OnUserEarnedRewardListener rewardListener() {
        return null;
    }

    @Override
    public void onAdOpened() {
        mainHandler.post(() -> {
            if (callback() != null) callback().onAdShowedFullScreenContent();
        });
    }

    @Override
    public void reportAdImpression() {
        mainHandler.post(() -> {
            if (callback() != null) callback().onAdImpression();
            // In this stub every impression an adapter reports pays MobileAds.revenueMicros in
            // USD, whatever the adapter itself earned, unlike the real SDK, whose paid value comes
            // from the ad's own revenue.
            if (paidListener() != null) paidListener().onPaidEvent(MobileAds.paidValue());
        });
    }

    @Override
    public void reportAdClicked() {
        mainHandler.post(() -> {
            if (callback() != null) callback().onAdClicked();
        });
    }

    @Override
    public void onAdClosed() {
        mainHandler.post(() -> {
            if (callback() != null) callback().onAdDismissedFullScreenContent();
        });
    }

    @Override
    public void onAdFailedToShow(AdError adError) {
        mainHandler.post(() -> {
            if (callback() != null) callback().onAdFailedToShowFullScreenContent(adError);
        });
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        mainHandler.post(() -> {
            if (rewardListener() != null) rewardListener().onUserEarnedReward(rewardItem);
        });
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoComplete() {
    }
}
