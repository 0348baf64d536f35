// Stand-in for Google Mobile Ads' RewardedAd: load succeeds on the main looper unless MobileAds.failLoads;
// show reports showed, impression, the paid event (MobileAds.revenueMicros), the reward, then dismissed once it has
// played (MobileAds.playMillis). The custom events named in MobileAds.customEvents come first: each adapter, made
// from its class name, loads the ad and shows it with the caller's callbacks (its ResponseInfo names the ad source
// "Custom Event"); AdMob's own fill answers when none of them fills. The shared part is in AdMobFullScreenAdStandIn.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdMobFullScreenAdStandIn;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

public class RewardedAd extends AdMobFullScreenAdStandIn<MediationRewardedAd, MediationRewardedAdCallback> {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        loadAd(context, RewardedAd::new,
                (adapter, adContext, serverParameters, loadCallback) -> adapter.loadRewardedAd(
                        new MediationRewardedAdConfiguration(adContext, serverParameters), loadCallback),
                ad -> callback.onAdLoaded(ad), error -> callback.onAdFailedToLoad(error));
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showAd(activity, rewardListener);
    }

    @Override
    protected MediationRewardedAdCallback mediationCallback() {
        return newEvents();
    }

    @Override
    protected void showMediatedAd(MediationRewardedAd mediatedAd, Activity activity) {
        mediatedAd.showAd(activity);
    }
}
