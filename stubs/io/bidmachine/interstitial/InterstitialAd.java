// Stand-in for the BidMachine SDK interstitial (behaviour in FullscreenAd).
package io.bidmachine.interstitial;

import android.content.Context;

import io.bidmachine.BidMachine;
import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

public class InterstitialAd extends FullscreenAd<InterstitialAd, InterstitialListener> {
    public InterstitialAd(Context context) {
        super(context);
    }

    @Override
    protected void onLoaded() {
        listener.onAdLoaded(this);
    }

    @Override
    protected void onLoadFailed(BMError error) {
        listener.onAdLoadFailed(this, error);
    }

    @Override
    protected void onShown() {
        listener.onAdImpression(this);
        BidMachine.afterPlay(() -> {
            // Always finished=true here; the SDK reports whether the ad played through.
            if (listener != null) listener.onAdClosed(this, true);
        });
    }
}
