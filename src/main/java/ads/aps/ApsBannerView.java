/*
 * Wraps the DTB ad view so its SDK callbacks reach an AdEventListener along with the ApsAd last
 * attached through setApsAd. The constructor builds two adapters that both hold this view, then
 * registers just one of them, chosen by the layout ordinal. The banner adapter updates adLoaded,
 * which isAdAvailable reports.
 */
package ads.aps;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.device.ads.DTBAdView;

import listener.AdEventListener;
import model.AdLayout;

import java.lang.ref.WeakReference;

public class ApsBannerView extends DTBAdView {
    public final AdEventListener listener;
    /**
     * Held weakly, so this view does not keep the ad alive.
     */
    public WeakReference<ApsAd> apsAdRef;
    public boolean adLoaded = false;

    /**
     * Lets the adapters reach the private getter; yields null when no ad was set or it was
     * collected.
     */
    public static ApsAd unwrapAd(ApsBannerView view) {
        return view.getApsAd();
    }

    public ApsBannerView(@NonNull Context context, AdLayout adLayout, @NonNull AdEventListener listener) {
        super(context);

        final InterstitialListenerAdapter interstitialListenerAdapter = new InterstitialListenerAdapter(this);

        final BannerListenerAdapter bannerListenerAdapter = new BannerListenerAdapter(this);

        this.listener = listener;
        // layouts 0-3 use the banner listener, 4-5 the interstitial listener; others get none
        switch (adLayout.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
                initAdBannerListener(bannerListenerAdapter);
                break;
            case 4:
            case 5:
                initAdInterstitialListener(interstitialListenerAdapter);
                break;
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    public void setApsAd(ApsAd apsAd) {
        this.apsAdRef = new WeakReference<>(apsAd);
    }

    private ApsAd getApsAd() {
        return apsAdRef != null ? apsAdRef.get() : null;
    }

    public boolean isAdAvailable() {
        return adLoaded;
    }
}
