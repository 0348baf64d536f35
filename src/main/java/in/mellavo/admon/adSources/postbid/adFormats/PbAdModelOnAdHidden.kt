/*
 * Handles an ad being closed: sends a close event and, for qualifying units, a grant event with
 * how long the ad was shown. It then informs the callback and resets the loaded-ad state and
 * display time before checking for a reload.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.MediationUtil

internal suspend fun PbAdModel.internalOnAdHidden(
    requestId: Int,
    networkPlacement: String,
    adUnitId: String
) {
    val trackingValues = commonTrackingValues
    trackingValues["requestId"] = requestId.toString()
    trackingValues["network"] = loadedNetwork
    trackingValues["networkPlacementID"] = networkPlacement
    PostBidAds.sendPostBidTracking("close", mediationAdType, trackingValues)

    // "grant" is tracked only for ad type 1 at game placement 3, excluding the backfill unit
    val adUnitDetails: AdUnit? =
        decisionMaker.getAdUnitForAdUnitId(adUnitId)
    if (adUnitDetails != null && adUnitDetails.mediationAdType == 1
        && adUnitDetails.gamePlacement == 3
        && adUnitDetails.name != "RV_BACKFILL"
    ) {
        // Duration in whole seconds since adDisplayTime: shown at 10,000 ms and closed at 25,500
        // ms gives 15. A zero timestamp is sent as an empty string.
        trackingValues["adDisplayTime"] = (
                if (adDisplayTime == 0L) ""
                else ((MediationUtil.getCurrentTimestampMs() - adDisplayTime) / 1000).toInt()
            ).toString()
        PostBidAds.sendPostBidTracking("grant", mediationAdType, trackingValues)
    }
    postBidAdsCallback.onAdHidden(
        adUnitId,
        networkPlacement,
        requestId
    )
    loadedNetwork = ""
    loadedRevenue = 0.0
    loadedAdUnitDetails = null
    adShowCompleted = true
    sendingFreshRequest = true
    // Reset so the next grant measures from that show's own start time.
    adDisplayTime = 0L
    checkReloadRequired()
}
