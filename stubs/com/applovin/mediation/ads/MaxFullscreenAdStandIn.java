// Shared part of the AppLovin MAX full-screen ad stand-ins (interstitial, rewarded, app open): a load
// succeeds on the main looper unless AppLovinSdk.failLoads is set; a show reports displayed, revenue
// (AppLovinSdk.revenue), the reward for rewarded ads, then hidden.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRequestListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public abstract class MaxFullscreenAdStandIn {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> extraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener adReviewListener;
    private MaxAdRequestListener requestListener;
    private boolean ready;

    MaxFullscreenAdStandIn(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setAdReviewListener(MaxAdReviewListener adReviewListener) {
        this.adReviewListener = adReviewListener;
    }

    public void setRequestListener(MaxAdRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        extraParameters.put(key, value);
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (requestListener != null) requestListener.onAdRequestStarted(adUnitId);
            if (AppLovinSdk.failLoads) {
                ready = false;
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            ready = true;
            if (listener != null) listener.onAdLoaded(new MaxAd(adUnitId, format, null, AppLovinSdk.revenue));
        });
    }

    public void showAd(String placement) {
        showAd(placement, (Activity) null);
    }

    public void showAd(String placement, Activity activity) {
        mainHandler.post(() -> {
            MaxAd ad = new MaxAd(adUnitId, format, placement, AppLovinSdk.revenue);
            if (!ready) {
                if (listener != null) listener.onAdDisplayFailed(ad, new MaxError(-24, "Ad not ready"));
                return;
            }
            ready = false;
            if (listener != null) listener.onAdDisplayed(ad);
            if (adReviewListener != null) adReviewListener.onCreativeIdGenerated("", ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                    @Override
                    public String getLabel() {
                        return "";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
            }
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        ready = false;
        listener = null;
        revenueListener = null;
    }
}
