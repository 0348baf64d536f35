/*
 * Reports Prebid banner lifecycle milestones, from creative request through bid response, load,
 * display and click to win notification. Each one is a single TrackingManager event under
 * 'ad_tracking_admon_prebid' with 'banner' as the ad type. The class holds no state, so its
 * methods can be called in any order; each one fixes its event name and places its arguments in
 * the tracker's positional slots.
 */
package `in`.mellavo.admon.adSources.prebid

import `in`.mellavo.admon.util.tracking.TrackingManager

/**
 * Tracks Prebid event milestones for Prebid banner ads.
 */
class PrebidMonitoring {

    fun onCreativeRequest(configId: String, extras: String) {
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid",
            "banner", "prebid_ack_request", "", "", configId, extras, "", ""
        )
    }

    fun onCreativeLoad(loadTime: String, creativeId: String) {
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid",
            "banner", "prebid_ack_load", "", "", creativeId, loadTime, "", ""
        )
    }

    fun onCreativeBidResponse(
        bidder: String,
        bidPrice: String,
        currency: String,
        latency: String,
        isWinningBid: String
    ) {
        // Price and currency share one slot joined by '@', so a price '0.12' in 'USD' is sent as
        // '0.12@USD'; the winning flag goes ahead of the bidder.
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid",
            "banner", "prebid_ack_bid_response", isWinningBid, bidder, bidPrice + "@" + currency, latency, "", ""
        )
    }

    fun onCreativeImpression(
        adUnitId: String
    ) {
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid",
            "banner", "prebid_ack_display", "", "", adUnitId, "", "", ""
        )
    }

    fun onCreativeClick(
        loadTime: String,
        browserType: String,
        failedClick: String
    ) {
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid", "banner",
            "prebid_ack_clicked", "", "",
            browserType,
            "", failedClick, loadTime
        )
    }

    fun onWinNotification(bidder: String, nurl: String, sent: String) {
        TrackingManager.getInstance().track(
            "ad_tracking_admon_prebid", "banner", "win_notification", "", "", bidder, sent, "", ""
        )
    }
}
