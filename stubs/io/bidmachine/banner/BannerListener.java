// Stand-in for the BidMachine SDK banner callbacks.
package io.bidmachine.banner;

import io.bidmachine.utils.BMError;

public interface BannerListener {
    void onAdLoaded(BannerView view);

    void onAdLoadFailed(BannerView view, BMError error);

    void onAdShowFailed(BannerView view, BMError error);

    void onAdImpression(BannerView view);

    void onAdClicked(BannerView view);

    void onAdExpired(BannerView view);
}
