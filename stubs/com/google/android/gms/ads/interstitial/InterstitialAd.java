// Stand-in for Google Mobile Ads' InterstitialAd: load succeeds on the main looper unless MobileAds.failLoads;
// show reports showed, impression, the paid event (MobileAds.revenueMicros), then dismissed once it has played
// (MobileAds.playMillis). The custom events named in MobileAds.customEvents come first: each adapter, made from its
// class name, loads the ad and shows it with the caller's callbacks (its ResponseInfo names the ad source "Custom
// Event"); AdMob's own fill answers when none of them fills. The shared part is in AdMobFullScreenAdStandIn.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdMobFullScreenAdStandIn;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class InterstitialAd extends AdMobFullScreenAdStandIn<MediationInterstitialAd, MediationInterstitialAdCallback> {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        loadAd(context, InterstitialAd::new,
                (adapter, adContext, serverParameters, loadCallback) -> adapter.loadInterstitialAd(
                        new MediationInterstitialAdConfiguration(adContext, serverParameters), loadCallback),
                ad -> callback.onAdLoaded(ad), error -> callback.onAdFailedToLoad(error));
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }

    @Override
    protected MediationInterstitialAdCallback mediationCallback() {
        return newEvents();
    }

    @Override
    protected void showMediatedAd(MediationInterstitialAd mediatedAd, Activity activity) {
        mediatedAd.showAd(activity);
    }
}
