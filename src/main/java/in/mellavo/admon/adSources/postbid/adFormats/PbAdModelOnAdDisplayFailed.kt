/*
 * Handles a failed display: reports a view_fail event with the loaded network and its CPM, and
 * informs the callback. It then clears the loaded-ad state and checks whether a reload is needed.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.util.MediationUtil

internal suspend fun PbAdModel.internalOnAdDisplayFailed(
    requestId: Int,
    networkPlacement: String,
    adUnitId: String,
    errorMessage: String
) {
    val trackingValues = commonTrackingValues
    trackingValues["requestId"] = requestId.toString()
    trackingValues["network"] = loadedNetwork
    // Revenue is scaled by 1000 to give a CPM, so 0.002 is sent as 2, written without exponent
    // notation.
    trackingValues["current_used_cpm"] =
        MediationUtil.toNonScientificString(loadedRevenue * 1000)
    trackingValues["networkPlacementID"] = networkPlacement
    PostBidAds.sendPostBidTracking("view_fail", mediationAdType, trackingValues)
    postBidAdsCallback.onAdDisplayFailed(
        adUnitId,
        networkPlacement,
        requestId,
        errorMessage
    )

    loadedNetwork = ""
    loadedRevenue = 0.0
    loadedAdUnitDetails = null
    adShowCompleted = true
    sendingFreshRequest = true

    checkReloadRequired()
}
