/*
 * Builds post-bid ad tracking events and sends them through TrackingManager under the event name
 * "ad_tracking_pb". sendPostBidTracking maps the ad type to its post-bid ad unit and reads
 * optional fields from trackingData. For each track type it joins those fields with "@" into the
 * strings that go into TrackingManager.track's positional columns. getTrackS condenses the
 * decision maker's sorted CPM list into a short summary for the request, load, load_fail and
 * destroy events. Both methods catch and log any exception, so a failure drops the event and never
 * reaches the caller.
 */
package `in`.mellavo.admon.adSources.postbid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import `in`.mellavo.admon.constants.MediationConstants

/**
 * decisionMaker provides the ad units, sorted "name:cpm" lists, ranks, loaded counts and CPM
 * multipliers that every event here is built from.
 */
class PostBidTrackingHandler(private val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Gives the first list entry if its CPM is above zero, then appends "@" and the first entry,
     * in sorted order, that names either post-bid unit. For example, ["A:2.5", "<pb>:1.0"] gives
     * "A:2.5@<pb>:1.0", and a zero top CPM gives "@<pb>:1.0". It returns "" for a null or empty
     * list and on any parse error.
     */
    private fun getTrackS(gamePlacement: Int): String {
        try {
            var data = ""

            val sortedCpmArray = decisionMaker.getSortedCpmArray(gamePlacement, true)
            if (!sortedCpmArray.isNullOrEmpty()) {
                // Each entry must hold a ":" followed by a number, or the index or number parse
                // throws and the catch below returns "".
                val topAdUnitCpm = sortedCpmArray[0].split(":")[1].toDouble()
                if (topAdUnitCpm > 0) {
                    data = sortedCpmArray[0]
                }

                for (cpmStr in sortedCpmArray) {
                    // Matching is by substring, so any entry whose text contains either post-bid
                    // unit name counts.
                    if (cpmStr.contains(PostBidConstants.PB_REWARDED_AD_UNIT_NAME) || cpmStr.contains(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)) {
                        val tempCpm = cpmStr.split(":")[1].toDouble()
                        if (tempCpm != 0.0) {
                            data += "@$cpmStr"
                        } else {
                            // A post-bid entry with zero CPM still adds a bare "@", so the field
                            // count does not change. When no entry matches, nothing is appended.
                            data += "@"
                        }
                        // Only the highest-ranked post-bid entry is reported.
                        break
                    }
                }
                return data
            }
        } catch (e: Exception) {
            Logger.e("PostBid:", "Exception occurred", e)
        }
        return ""
    }

    /**
     * Ad types other than rewarded and interstitial find no unit and send nothing. A track type
     * that matches no branch also sends nothing.
     */
    fun sendPostBidTracking(trackType: String?, adType: Int, trackingData: Map<String, String>) {
        try {
            var adUnit: AdUnit? = null
            when (adType) {
                MediationConstants.AD_TYPE_REWARDED -> adUnit = decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
                MediationConstants.AD_TYPE_INTERSTITIAL -> adUnit = decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
            }

            if (adUnit == null) return

            // Missing keys become empty strings, so the "@"-separated positions still line up at
            // the receiver.
            val networkName = trackingData["network"] ?: ""
            val adId = trackingData["networkPlacementID"] ?: ""
            val error = trackingData["error"] ?: ""
            val freshRequestTime = trackingData["freshRequestTime"] ?: ""
            val retryRequestTime = trackingData["retryRequestTime"] ?: ""
            val lastLoadTime = trackingData["lastLoadTime"] ?: ""
            val toBeShownLoadTime = trackingData["toBeShownLoadTime"] ?: ""
            val sessionCount = trackingData["sessionCount"] ?: ""
            val adRequestId = trackingData["requestId"] ?: ""
            val averageCPM = trackingData["average_cpm"] ?: ""
            val currentUsedCpm = trackingData["current_used_cpm"] ?: ""
            val adDisplayTime = trackingData["adDisplayTime"] ?: ""
            // The current screen name comes from the shared AdmonMediation instance and fills the
            // screen column of several events.
            val screenName = AdmonMediation.getInstance().applicationData.screen

            when (trackType) {
                "view_request" -> {
                    // view_request asks for the sorted list with true, while view_caching_cpm
                    // below passes false. Either event is skipped when its list is null or empty.
                    val sortedCpmArray = decisionMaker.getSortedCpmArray(adType, true)
                    if (!sortedCpmArray.isNullOrEmpty()) {
                        val sentDetails = "$toBeShownLoadTime@$adRequestId@$sessionCount"
                        // The field is the entry count, then the entries joined by "^". Two
                        // entries "A:2" and "B:1" become "2@A:2^B:1".
                        val cpmSend = "${sortedCpmArray.size}@${sortedCpmArray.joinToString("^")}"
                        val mSt = "${adUnit.adUnitId}@${sortedCpmArray[0]}"

                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            MediationUtil.getTrackAdType(adUnit.gamePlacement),
                            trackType,
                            "$screenName@${adUnit.trackAdType}",
                            sentDetails,
                            cpmSend,
                            mSt
                        )
                    }
                }
                "view_caching_cpm" -> {
                    val sortedCpmArray = decisionMaker.getSortedCpmArray(adType, false)
                    if (!sortedCpmArray.isNullOrEmpty()) {
                        val sentDetails = "$adRequestId@$sessionCount"
                        val cpmSend = "${sortedCpmArray.size}@${sortedCpmArray.joinToString("^")}"
                        // The unit's own CPM is written as "name:current_used_cpm" after the
                        // network placement id.
                        val mSt = "${adUnit.adUnitId}@$adId@${adUnit.name}:$currentUsedCpm"

                        TrackingManager.getInstance().track(
                            "ad_tracking_pb",
                            MediationUtil.getTrackAdType(adUnit.gamePlacement),
                            trackType,
                            "$screenName@${adUnit.trackAdType}",
                            sentDetails,
                            cpmSend,
                            mSt
                        )
                    }
                }
                "request" -> {
                    // In the request event, requestTrackO fills the column that other events use
                    // for the screen, and requestTrackG fills the one used for the CPM list.
                    val requestTrackG = trackingData["requestTrackG"] ?: ""
                    val requestTrackO = trackingData["requestTrackO"] ?: ""
                    val sentDetails = "$adRequestId@$sessionCount@${adUnit.retryCount}"
                    val mSt = "${getTrackS(adType)}@$averageCPM"

                    TrackingManager.getInstance().track(
                        "ad_tracking_pb",
                        MediationUtil.getTrackAdType(adUnit.gamePlacement),
                        trackType,
                        requestTrackO,
                        sentDetails,
                        requestTrackG,
                        mSt
                    )

                    // Besides the post-bid event, the request is also reported to unified tracking
                    // along with its requestReason.
                    AdmonMediation.getInstance().featureController.unifiedTracking.requestTracking(
                        adUnit,
                        trackingData["requestReason"] ?: ""
                    )
                }
                "load_fail" -> {
                    // The timing fields and the unit's retry count come first, and the error text
                    // gets its own column.
                    val sentDetails = "$freshRequestTime@$retryRequestTime@$lastLoadTime@$adRequestId@$sessionCount@${adUnit.retryCount}"
                    val mSt = "${getTrackS(adType)}@$averageCPM"
                    TrackingManager.getInstance().track(
                        "ad_tracking_pb",
                        MediationUtil.getTrackAdType(adUnit.gamePlacement),
                        trackType,
                        networkName,
                        sentDetails,
                        error,
                        mSt
                    )
                }
                "load" -> {
                    // The unit's rank within this ad type's placement takes the column that view
                    // events use for the screen.
                    val tadTypeLoad = decisionMaker.getAdUnitRankForPlacement(adType, adUnit.name)
                    val sentDetails = "$freshRequestTime@$retryRequestTime@$lastLoadTime@$adRequestId@$sessionCount@${adUnit.retryCount}"
                    val cpmNetId = "$networkName@$currentUsedCpm"
                    val mSt = "${getTrackS(adType)}@$averageCPM"

                    TrackingManager.getInstance().track(
                        "ad_tracking_pb",
                        MediationUtil.getTrackAdType(adUnit.gamePlacement),
                        trackType,
                        tadTypeLoad,
                        sentDetails,
                        cpmNetId,
                        mSt
                    )
                }
                "click" -> {
                    val sentDetails = "$adRequestId@$sessionCount"
                    val mSt = "${adUnit.adUnitId}@$adId"
                    TrackingManager.getInstance().track(
                        "ad_tracking_pb",
                        MediationUtil.getTrackAdType(adUnit.gamePlacement),
                        trackType,
                        screenName,
                        sentDetails,
                        networkName,
                        mSt
                    )
                }
                "close" -> {
                    // Close events add the unit's adTimeSinceView to the request id and session
                    // count.
                    val sentDetails = "$adRequestId@$sessionCount@${adUnit.adTimeSinceView}"
                    val mSt = "${adUnit.adUnitId}@$adId"
                    TrackingManager.getInstance().track(
                        "ad_tracking_pb",
                        MediationUtil.getTrackAdType(adUnit.gamePlacement),
                        trackType,
                        screenName,
                        sentDetails,
                        networkName,
                        mSt
                    )
                }
                "grant" -> {
                    val sentDetails = "$adRequestId@$sessionCount@$adDisplayTime"
                    val mSt = "${adUnit.adUnitId}@$adId"

                    TrackingManager.getInstance().track(
                        "ad_tracking_pb",
                        MediationUtil.getTrackAdType(adUnit.gamePlacement),
                        trackType,
                        "$screenName@${adUnit.trackAdType}",
                        sentDetails,
                        networkName,
                        mSt
                    )
                    // The grant is sent twice with the same payload, the second time as
                    // "grant_approved". After that, unified tracking is told about it.
                    TrackingManager.getInstance().track(
                        "ad_tracking_pb",
                        MediationUtil.getTrackAdType(adUnit.gamePlacement),
                        "grant_approved",
                        "$screenName@${adUnit.trackAdType}",
                        sentDetails,
                        networkName,
                        mSt
                    )

                    AdmonMediation.getInstance().featureController.unifiedTracking.grantTracking(adUnit)
                }
                "destroy" -> {
                    val tadTypeDestroy = decisionMaker.getAdUnitRankForPlacement(adType, adUnit.name)
                    val totalLoadedAdUnits = decisionMaker.getTotalLoadedAdUnits(adType)
                    // The rank and the number of loaded units for this ad type are joined, for
                    // example "2@3".
                    val totalLoad = "$tadTypeDestroy@$totalLoadedAdUnits"
                    val sentDetails = "$networkName@$currentUsedCpm"
                    val mSt = "$adRequestId@$sessionCount"
                    val cpmNetId = "${getTrackS(adType)}@$averageCPM"
                    // The argument order differs from the other branches. The request id and
                    // session go in the fifth slot, network and CPM in the sixth, and the summary
                    // in the last.
                    TrackingManager.getInstance().track(
                        "ad_tracking_pb",
                        MediationUtil.getTrackAdType(adUnit.gamePlacement),
                        trackType,
                        totalLoad,
                        mSt,
                        sentDetails,
                        cpmNetId
                    )
                }
                "view_fail", "view" -> {
                    val cpmComparisonMultiplier = decisionMaker.getCpmComparisonMultiplier(adUnit.mediationAdType, adUnit.gamePlacement)
                    // An empty or non-numeric current_used_cpm throws here, and the catch then
                    // drops the whole view event. For example, "1.5" times a multiplier of 1.2
                    // gives 1.8.
                    val tempCPM = currentUsedCpm.toDouble() * cpmComparisonMultiplier

                    val sortedCpmArray = decisionMaker.getSortedCpmArray(adType, true)
                    // "@@" keeps the three trailing fields present when there is no sorted list.
                    var adUnitPbST = "@@"

                    if (!sortedCpmArray.isNullOrEmpty()) {
                        // The top unit's name is the text before the first ":" of the highest
                        // entry.
                        val topAdUnitName = sortedCpmArray[0].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                        // If no unit has that name, the non-null assertion throws and the event is
                        // not sent.
                        val tempAdUnit = decisionMaker.getAdUnitForAdUnitName(topAdUnitName)!!

                        // The format is "name:cpm@name@". The third field is filled only for a
                        // rewarded-placement top unit shown as an interstitial, and holds its CPM
                        // times the current unit's multiplier. For example, a CPM of 3 and a
                        // multiplier of 0.8 give 2.4.
                        adUnitPbST = "${tempAdUnit.name}:${MediationUtil.toNonScientificString(tempAdUnit.cpm)}@${tempAdUnit.name}@"
                        if (tempAdUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_REWARDED && adType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                            adUnitPbST += MediationUtil.toNonScientificString(tempAdUnit.cpm * decisionMaker.getCpmComparisonMultiplier(adUnit.mediationAdType, adUnit.gamePlacement))
                        }
                    }

                    // The configured force-close time is reported in the last column of view and
                    // view_fail events.
                    val forceCloseTime = AdmonMediation.getInstance().featureController.forceClose.forceCloseTime
                    val mSv = "$toBeShownLoadTime@${adUnit.adTimeSinceView}@$adRequestId@$sessionCount"
                    val mSt = "${adUnit.adUnitId}@$adId@$forceCloseTime"
                    // Shows the reported CPM next to the multiplier-adjusted one, then the top
                    // unit details, so the two can be compared.
                    val mSv2 = "$networkName@$currentUsedCpm@${adUnit.name}:${MediationUtil.toNonScientificString(tempCPM)}@$adUnitPbST"

                    TrackingManager.getInstance().track(
                        "ad_tracking_pb",
                        MediationUtil.getTrackAdType(adUnit.gamePlacement),
                        trackType,
                        "$screenName@${adUnit.trackAdType}",
                        mSv,
                        mSv2,
                        mSt
                    )
                }
            }
        } catch (e: Exception) {
            // Each failure is logged under the "PostBid:" tag, and the event that was being built
            // is lost.
            Logger.e("PostBid:", "Exception occurred", e)
        }
    }
}
