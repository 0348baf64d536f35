// Stand-in for the BidMachine SDK rewarded ad (behaviour in FullscreenAd).
package io.bidmachine.rewarded;

import android.content.Context;

import io.bidmachine.BidMachine;
import io.bidmachine.FullscreenAd;
import io.bidmachine.utils.BMError;

public class RewardedAd extends FullscreenAd<RewardedAd, RewardedListener> {
    public RewardedAd(Context context) {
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
        // Rewards at once on show, unlike the SDK, which rewards on completion.
        listener.onAdRewarded(this);
        BidMachine.afterPlay(() -> {
            if (listener != null) listener.onAdClosed(this, true);
        });
    }
}
