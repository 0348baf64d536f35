/*
 * Runs the interstitial post-bid flow on top of PbAdModel, which supplies the shared state used
 * here: eligibility and network-init flags, networkObj, requestId, requestFloor, loadedNetwork and
 * liveRequestCount. sendRequestToNetworks sends one load request to every network in networkObj,
 * tracks each one, and counts accepted requests. showRequest later shows from loadedNetwork and
 * resets the ad unit's state. Both methods do nothing until the user is eligible and network init
 * has completed.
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
 * The 1 passed to PbAdModel also prefixes this class's log lines and tags every
 * sendPostBidTracking call below.
 */
class PbInterstitial(postBidAdsCallback : PostBidAds.PostBidAdsCallback, historicClient: HistoricalClient, decisionMaker: MultiMediationDecisionMaker) : PbAdModel(1, historicClient, postBidAdsCallback, decisionMaker) {
    init {
        Logger.d("PostBid:", "1: starting IT initialization")
    }

    override fun getRuntimeString() : String {
        try {
            // Variant 0 yields an empty string, and variants 1 and 2 read their runtime keys; any
            // other variant, or an exception from config, falls through to the empty string at the
            // end.
            when (AdmonMediation.instance.admonConfig.getExperimentVariant("admon_postbid")) {
                0 -> {
                    Logger.d("PostBid:", "1: experiment in control, Returning..")
                    return ""
                }
                1 -> {
                    return AdmonMediation.instance.admonConfig.getRuntime("admon_pb_it_var1")
                }
                2 -> {
                    return AdmonMediation.instance.admonConfig.getRuntime("admon_pb_it_var2")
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
        Logger.d("Mediation:", "1: sending request to networks")
        super.sendRequestToNetworks()
        // One map is reused for every network, so after a failed load, error and network stay in
        // it and are sent with the next networks' request events.
        val trackingValues = getCommonTrackingValues()
        trackingValues["requestId"] = requestId.toString()
        trackingValues["requestTrackG"] = requestTrackG
        trackingValues["requestReason"] = requestReason
        for (i in networkObj.keys){
            Logger.d("Mediation:", "1: sending request to $i")
            trackingValues["requestTrackO"] = "$requestTrackO@$i"
            var floorCpm = requestFloor
            // AdMob requests use a scaled floor
            if (i == "am") {
                // Example: requestFloor 0.002 with multiplier 1.5 gives 0.003. A null runtimes or
                // multiplier throws here, and this method does not catch it.
                floorCpm *= runtimes?.admobRequestFloorMultiplier!!
            }
            PostBidAds.sendPostBidTracking("request", 1, trackingValues)
            val adUnit = decisionMaker.getAdUnitForAdUnitName(PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME)
            val unifiedTracking: UnifiedTracking = AdmonMediation.instance.featureController.unifiedTracking
            // The tracked floor is scaled by 1000, so 0.003 is passed as 3.0, while the load
            // request below gets the unscaled 0.003.
            unifiedTracking.requestTracking(adUnit, requestReason, MediationUtil.getNetworkNameForKey(i), MediationUtil.toNonScientificString(floorCpm * 1000))
            val networkStatus = (networkObj[i] as PbNetworkModel).sendInterLoadRequest(floorCpm, requestId,
                adUnit?.floorType?:"no_floor")
            // Only networks that accept the request add to liveRequestCount; a false return is
            // tracked as load_fail with sdk_not_initialized.
            if(networkStatus) {
                liveRequestCount ++
            }else{
                trackingValues["error"] = "sdk_not_initialized"
                trackingValues["network"] = i
                PostBidAds.sendPostBidTracking("load_fail", 1, trackingValues)
            }

        }
    }

    override fun showRequest(): Boolean {
        if (!isUserEligible || !networkInitCompleted) return false
        try {
            var showStatus = false
            if (loadedNetwork.isNotEmpty()) {
                Logger.d("PostBid:", " 1: sending show request to $loadedNetwork")
                // Loads still counted as live are ended before the show, so that they cannot
                // finish while the ad is on screen.
                if (liveRequestCount > 0) {
                    terminateAllLiveRequests()
                }
                showStatus = (networkObj[loadedNetwork] as PbNetworkModel).sendInterShowRequest()
            }
            Logger.d("PostBid:", " 1: final inter show status returning to game $showStatus")
            if (showStatus) {
                // isAdShowCompleted is cleared only when a show actually started.
                isAdShowCompleted = false
            }
            // The view is tracked and the unit is reset to unloaded with zero revenue whether or
            // not the show started, so a stale loaded state never reaches the next request.
            val adUnit = decisionMaker.getAdUnitForAdUnitId("pb_it_adUnit")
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
