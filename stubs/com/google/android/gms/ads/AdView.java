// Stand-in for Google Mobile Ads' AdView (banner): a solid blue view; loadAd reports loaded, impression and the
// paid event (MobileAds.revenueMicros) on the main looper, or a load failure when MobileAds.failLoads. The custom
// events named in MobileAds.customEvents come first, as for full-screen ads: the adapter's banner view is shown inside
// this view and its ResponseInfo names the ad source "Custom Event"; AdMob's own fill answers when none of them fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(66, 133, 244));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        MobileAds.mainHandler.post(() -> loadFrom(new ArrayList<>(MobileAds.customEvents.entrySet()).iterator()));
    }

    /** The next custom event loads the banner; after the last one, AdMob's own fill. */
    private void loadFrom(Iterator<Map.Entry<String, Bundle>> events) {
        while (events.hasNext()) {
            Map.Entry<String, Bundle> event = events.next();
            Adapter adapter = MobileAds.customEventAdapter(event.getKey(), getContext());
            if (adapter == null) continue;
            adapter.loadBannerAd(new MediationBannerAdConfiguration(getContext(), event.getValue()),
                    new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                        @Override
                        public MediationBannerAdCallback onSuccess(MediationBannerAd mediationAd) {
                            MobileAds.mainHandler.post(() -> {
                                View view = mediationAd.getView();
                                if (view.getParent() == null) addView(view);
                                loaded(new ResponseInfo("Custom Event"));
                            });
                            return new Events();
                        }

                        @Override
                        public void onFailure(AdError adError) {
                            MobileAds.mainHandler.post(() -> loadFrom(events));
                        }
                    });
            return;
        }
        if (MobileAds.failLoads) {
            if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            return;
        }
        loaded(new ResponseInfo());
    }

    private void loaded(ResponseInfo info) {
        responseInfo = info;
        if (adListener != null) adListener.onAdLoaded();
        if (adListener != null) adListener.onAdImpression();
        if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(MobileAds.paidValue());
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        adListener = null;
        onPaidEventListener = null;
    }

    /** What a custom event reports about its banner, handed on to the AdListener on the main looper (the impression
     *  is this view's own, counted when it loads). */
    private final class Events implements MediationBannerAdCallback {
        @Override public void reportAdImpression() { }
        @Override public void onAdLeftApplication() { }
        @Override public void reportAdClicked() {
            MobileAds.mainHandler.post(() -> { if (adListener != null) adListener.onAdClicked(); });
        }
        @Override public void onAdOpened() {
            MobileAds.mainHandler.post(() -> { if (adListener != null) adListener.onAdOpened(); });
        }
        @Override public void onAdClosed() {
            MobileAds.mainHandler.post(() -> { if (adListener != null) adListener.onAdClosed(); });
        }
    }
}
