// Stand-in for Prebid Mobile's BannerView: a solid green view; loadAd answers on the main looper with a bid
// at PrebidMobile.winningBidPrice, or a failure when PrebidMobile.failLoads; showAd reports displayed. As the SDK does,
// it reports the request, the bid, the load and the impression to the fork's PrebidAnalyticsManager under its configId.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.PrebidMobile;
import org.prebid.mobile.analytics.PrebidAnalyticsManager;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BannerView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String configId;
    private final AdSize adSize;
    private final String placementName;
    private final List<AdSize> additionalSizes = new ArrayList<>();
    private BannerViewListener listener;
    private BidResponse bidResponse;
    private int autoRefreshDelay;
    private float bidFloor;

    public BannerView(Context context, String configId, AdSize adSize, String placementName) {
        super(context);
        this.configId = configId;
        this.adSize = adSize;
        this.placementName = placementName;
        // Paints a solid green background where Prebid's BannerView would render the winning
        // creative.
        setBackgroundColor(Color.rgb(46, 139, 87));
    }

    /**
     * Only stored: no refresh is scheduled, whereas Prebid's BannerView reloads at this interval.
     */
    public void setAutoRefreshDelay(int seconds) {
        autoRefreshDelay = seconds;
    }

    public void setFloorsEnforcement(Boolean enforce, Boolean enforceFloorPrice) {
    }

    public void addAdditionalSizes(AdSize... sizes) {
        additionalSizes.addAll(Arrays.asList(sizes));
    }

    public void setBannerListener(BannerViewListener listener) {
        this.listener = listener;
    }

    public void setBidFloor(Float bidFloor) {
        this.bidFloor = bidFloor == null ? 0f : bidFloor;
    }

    public void loadAd() {
        PrebidAnalyticsManager analytics = PrebidAnalyticsManager.getInstance();
        analytics.trackAdRequest(configId, configId, null);
        long asked = SystemClock.uptimeMillis();
        mainHandler.post(() -> {
            if (PrebidMobile.failLoads) {
                bidResponse = null;
                if (listener != null) listener.onAdFailed(this, new AdException("No bids"));
                return;
            }
            // Unless failLoads is set, each load wins one bid at winningBidPrice sized to the
            // primary AdSize, with no Prebid Server request; additional sizes and bid floor go
            // unused.
            bidResponse = new BidResponse(new Bid(PrebidMobile.winningBidPrice, adSize.getWidth(), adSize.getHeight()));
            Bid bid = bidResponse.getWinningBid();
            long took = SystemClock.uptimeMillis() - asked;
            analytics.trackBidResponse(configId, bidResponse.getWinningBidder(), bid.getPrice(), bid.getCrid(), took);
            analytics.trackAdLoaded(configId, took, bid.getCrid());
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    public void showAd() {
        mainHandler.post(() -> {
            if (bidResponse == null) return;
            PrebidAnalyticsManager.getInstance().trackImpression(configId, null);
            if (listener != null) listener.onAdDisplayed(this);
        });
    }

    public double getWinningBidPrice() {
        return bidResponse == null ? 0.0 : bidResponse.getWinningBid().getPrice();
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void onAppForeground() {
    }

    public void onAppBackground() {
    }
}
