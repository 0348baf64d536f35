/*
 * Runs the rewarded post-bid flow on top of PbAdModel, whose shared state (eligibility and
 * network-init flags, networkObj, requestId, requestFloor, loadedNetwork, liveRequestCount) drives
 * both methods. sendRequestToNetworks sends a rewarded load to every network in networkObj, tracks
 * each request, and counts accepted ones. showRequest plays the ad from loadedNetwork, then resets
 * the rewarded ad unit whatever the outcome. Nothing runs until the user is eligible and network
 * init has completed.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.UnifiedTracking
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.adSources.postbid.networks.PbNetworkModel
import `in`.mellavo.admon.constants.PostBidConstants
import `in`.mellavo.admon.feature.historicalClient.HistoricalClient
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * The 3 passed to PbAdModel also prefixes this class's log lines and tags every
 * sendPostBidTracking call below.
 */
class PbRewarded(postBidAdsCallback : PostBidAds.PostBidAdsCallback, historicClient: HistoricalClient, decisionMaker: MultiMediationDecisionMaker) : PbAdModel(3, historicClient, postBidAdsCallback, decisionMaker) {
    init {
        Logger.d("PostBid:", "3: starting RV initialization")
    }

    override fun getRuntimeString() : String {
        try {
            // Variant 0 and any variant other than 1 or 2 return an empty string, as does an
            // exception from the config lookup.
            when (AdmonMediation.instance.admonConfig.getExperimentVariant("admon_postbid")) {
                0 -> {
                    Logger.d("PostBid:", "3: experiment in control, Returning..")
                    return ""
                }
                1 -> {
                    return AdmonMediation.instance.admonConfig.getRuntime("admon_pb_rv_var1")
                }
                2 -> {
                    return AdmonMediation.instance.admonConfig.getRuntime("admon_pb_rv_var2")
                }
            }
        } catch (e: java.lang.Exception) {
            Logger.e(
                "MultiMediation:",
                "Exception occurred", e
            )
        }
        return ""
    }


    override suspend fun initialize() {
        super.initialize()
    }

    override suspend fun sendRequestToNetworks() {
        if (!isUserEligible || !networkInitCompleted) return
        Logger.d("PostBid:", "3: sending request to networks")
        super.sendRequestToNetworks()
        // The map is shared across iterations, so error and network set by a failed load remain in
        // it for later networks' request events.
        val trackingValues = getCommonTrackingValues()
        trackingValues["requestId"] = requestId.toString()
        trackingValues["requestTrackG"] = requestTrackG
        trackingValues["requestReason"] = requestReason
        for (i in networkObj.keys){
            Logger.d("PostBid:", "3: sending request to $i")
            var floorCpm = requestFloor
            // AdMob requests use a scaled floor
            if (i == "am") {
                // Example: a floor of 0.004 and a multiplier of 0.5 give 0.002. A null runtimes or
                // multiplier throws here, and this method does not catch it.
                floorCpm *= runtimes?.admobRequestFloorMultiplier!!
            }
            trackingValues["requestTrackO"] = "$requestTrackO@$i"
            PostBidAds.sendPostBidTracking("request", 3, trackingValues)
            val adUnit = decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_REWARDED_AD_UNIT_NAME)
            val unifiedTracking: UnifiedTracking = AdmonMediation.instance.featureController.unifiedTracking
            // Tracking reports the floor times 1000, so 0.002 is passed as 2.0.
            unifiedTracking.requestTracking(adUnit, requestReason, MediationUtil.getNetworkNameForKey(i), MediationUtil.toNonScientificString(floorCpm * 1000))
            // The load request receives the same floor that is tracked, including the "am"
            // multiplier above.
            val networkStatus = (networkObj[i] as PbNetworkModel).sendRewardedLoadRequest(floorCpm, requestId, adUnit?.floorType?: "no_floor")
            // A false return from the network is tracked as load_fail with sdk_not_initialized and
            // is not counted as live.
            if(networkStatus) {
                liveRequestCount ++
            }else{
                trackingValues["error"] = "sdk_not_initialized"
                trackingValues["network"] = i
                PostBidAds.sendPostBidTracking("load_fail", 3, trackingValues)
            }
        }
    }

    override fun showRequest(): Boolean {
        if (!isUserEligible || !networkInitCompleted) return false
        try {
            var showStatus = false
            if (loadedNetwork.isNotEmpty()) {
                Logger.d("PostBid:", "3: sending rewarded show request to $loadedNetwork")
                // The call is made even when liveRequestCount is zero.
                terminateAllLiveRequests()
                showStatus = (networkObj[loadedNetwork] as PbNetworkModel).sendRewardedShowRequest()
        }
            Logger.d("PostBid:", "3: final rewarded show status returning to game $showStatus")
            // isAdShowCompleted is cleared only when a show actually started.
            if (showStatus) {
                isAdShowCompleted = false
            }
            // The unit is looked up by id here but by name when loading; its view is tracked and
            // it is reset to unloaded with zero revenue even if no show started.
            val adUnit = decisionMaker.getAdUnitForAdUnitId("pb_rv_adUnit")
            if(adUnit != null) {
                AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                adUnit.setLoaded(false)
                adUnit.setRevenue(0.0)
            }
            return showStatus
    } catch (e: java.lang.Exception) {
        Logger.e(
            "MultiMediation:",
            "Exception occurred", e
        )
    }
        return false
    }
}
