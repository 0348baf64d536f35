// Stand-in for the InMobi SDK interstitial/rewarded ad: load answers on the main looper (NO_FILL
// when InMobiSdk.failLoads is set); show reports displayed, impression, rewards, then dismissal once the ad has
// played for InMobiSdk.playMillis.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.Map;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {}

    public void load() {
        InMobiSdk.post(() -> {
            if (InMobiSdk.failLoads) {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL));
            } else {
                ready = true;
                listener.onAdLoadSucceeded(this, new AdMetaInfo("creative-" + placementId));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        InMobiSdk.post(() -> {
            AdMetaInfo info = new AdMetaInfo("creative-" + placementId);
            listener.onAdDisplayed(this, info);
            listener.onAdImpression(this);
            listener.onRewardsUnlocked(this, new HashMap<>());
            InMobiSdk.afterPlay(() -> listener.onAdDismissed(this));
        });
    }
}
