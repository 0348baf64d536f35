/*
 * Forwards DTB banner callbacks to the owning view's AdEventListener, passing the ApsAd resolved
 * from the view's weak reference at each event, which may be null. Load and failure set the view's
 * adLoaded flag before notifying, so isAdAvailable already reflects the outcome inside the
 * listener call.
 */
package ads.aps;

import android.view.View;

import com.amazon.device.ads.DTBAdBannerListener;

public final class BannerListenerAdapter implements DTBAdBannerListener {

    public final ApsBannerView owner;

    public BannerListenerAdapter(ApsBannerView owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(View adView) {
        owner.adLoaded = true;
        if (owner.listener != null) owner.listener.onAdLoaded(ApsBannerView.unwrapAd(owner));
    }

    @Override
    public void onAdFailed(View adView) {
        // Clearing the flag means a view that loaded earlier reports no ad after a failed reload.
        owner.adLoaded = false;
        if (owner.listener != null) owner.listener.onAdFailedToLoad(ApsBannerView.unwrapAd(owner));
    }

    @Override
    public void onAdClicked(View adView) {
        if (owner.listener != null) owner.listener.onAdClicked(ApsBannerView.unwrapAd(owner));
    }

    @Override
    public void onImpressionFired(View adView) {
        if (owner.listener != null) owner.listener.onImpressionFired(ApsBannerView.unwrapAd(owner));
    }

    /**
     * Leaving the application is not forwarded, so the listener gets no event for it.
     */
    @Override
    public void onAdLeftApplication(View adView) {
    }

    @Override
    public void onAdError(View adView) {
        if (owner.listener != null) owner.listener.onAdError(ApsBannerView.unwrapAd(owner));
    }

    @Override
    public void onAdOpen(View adView) {
        if (owner.listener != null) owner.listener.onAdOpen(ApsBannerView.unwrapAd(owner));
    }

    @Override
    public void onAdClosed(View adView) {
        if (owner.listener != null) owner.listener.onAdClosed(ApsBannerView.unwrapAd(owner));
    }
}
