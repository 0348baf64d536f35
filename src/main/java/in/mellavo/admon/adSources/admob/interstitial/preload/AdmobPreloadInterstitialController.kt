/*
 * Keeps a pool of preloaded interstitials for one ad unit name, loading and showing them through
 * AdmobPreloadInterstitialModel. Before each load it sets a CPM floor from the user's historic CPM
 * and the number of units already loaded. Ad callbacks from the model are recorded here and then
 * forwarded to AdmobInterstitialController. Load failures that leave the pool empty count toward
 * retryCount, and going past preloadRetryCountThreshold destroys the pool and reloads with a lower
 * floor. When a show ends, the last impression revenue is compared with a threshold to decide
 * whether to keep the pool or load again.
 */
package `in`.mellavo.admon.adSources.admob.interstitial.preload

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.AdData
import `in`.mellavo.admon.adSources.admob.interstitial.AdmobInterstitialController
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager

import kotlin.math.max

/**
 * adUnitName is the key looked up in MultiMediationDecisionMaker on every call, and the ad unit
 * object is never cached. interstitialController receives every callback this class forwards.
 */
class AdmobPreloadInterstitialController(
    private val interstitialController: AdmobInterstitialController,
    private val adUnitName: String
) {

    /**
     * The model is built with a reference to this controller and the same adUnitName.
     */
    private val preloadModel: AdmobPreloadInterstitialModel = AdmobPreloadInterstitialModel(this, adUnitName)
    
    // Track retry count for current floor configuration
    private var retryCount = 0

    // Guards retryCount and marks a floor-decrease reload that is already running
    private val retryLock = Any()
    /**
     * Only the failure handler that claims this flag may destroy and reload. Other failures that
     * arrive meanwhile still raise retryCount but do not start a second reload.
     */
    private var floorDecreaseReloadInProgress = false
    
    // Track if initial load request has already been sent
    var initialLoadRequestSent = false
    
    // Track loaded count at request time for current session
    private var loadedCountAtRequest = -1
    
    // Track last completed impression revenue for threshold calculations
    private var prevImpressionRevenue = 0.0
    
    // Track CPM of the ad unit at the last show
    private var prevAssignedAdUnitCpm = 0.0

    /**
     * Checks if interstitial ad is loaded and ready to show
     */
    fun isInterstitialLoaded(): Boolean {
        // Readiness here is judged by the model's available-ad count, while showAd asks the
        // model's own isInterstitialLoaded. Any exception is logged and reported as not loaded.
        return try {
            val numAds = preloadModel.getNumAdsAvailable()
            val isLoaded = numAds > 0
            Logger.d("MultiMediation:", "interstitial: preload: isInterstitialLoaded: numAds: $numAds, isLoaded: $isLoaded")
            isLoaded
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "interstitial: preload: isInterstitialLoaded", e)
            false
        }
    }

    /**
     * Sets CPM floor for preload ad unit based on conditions
     */
    private fun setCpmFloorForPreloadAdUnit(adUnit: AdUnit, loadedCount: Int, userHistoricCpm: Double): Boolean {
        return try {
            Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: start - loadedCount: $loadedCount, userHistoricCpm: $userHistoricCpm, retryCount: $retryCount")
            
            // (a) Get multipliers and their bucket indexes for the current loaded count
            val result = MultiMediationDecisionMaker.getInstance().interstitialHandler.getPreloadMultiplierThresholdWithIndex(loadedCount)
            // result pairs a multiplier string such as "1.5_0.9" with the index of the bucket it
            // came from. The first number is used for a normal floor and the second for the lower
            // bound.
            val floorMultiplierStr = result.first
            val bucketIndex = result.second
            Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: multipliers: $floorMultiplierStr, bucketIndex: $bucketIndex")

            // (a.1) If the multiplier index is -1, return false
            if (result.second == -1) {
                Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: invalid multiplier bucket index")
                return false
            }

            // A zero historic CPM would give a zero floor with either multiplier, so the load is
            // refused.
            if (userHistoricCpm == 0.0) {
                Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: userHistoricCpm is 0.0")
                return false
            }

            // Parse floor multipliers; unparsable parts fall back to 1.0 below
            val parts = result.first.split("_")
            
            // "1.5_0.9" becomes [1.5, 0.9]. "abc_0.9" becomes [null, 0.9]; it passes the size
            // check, and the first multiplier then falls back to 1.0. A string without "_" gives
            // one element and is rejected.
            val floorMultipliers = parts.map { it.toDoubleOrNull() }
            if (floorMultipliers.size != 2 || floorMultipliers[0] == -1.0 || floorMultipliers[1] == -1.0) {
                Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: invalid floor multiplier format: ${result.first}")
                return false
            }
            
            Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: floorMultipliers: [${floorMultipliers[0]}, ${floorMultipliers[1]}]")

            // Get current floor value and check if it's valid, otherwise set to 0.0
            var currentCpmFloor = adUnit.cpmFloor.toDoubleOrNull() ?: 0.0
            // A missing or unparsable stored floor reads as 0.0, which sends the over-threshold
            // path to the multiplier-1 branch.
            Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: current cpmFloor: $currentCpmFloor")

            // (c) If retryCount is greater than current preloadRetryCountThreshold,
            // (c.1) if the current cpmFloor is set and the bucket index matches the ad unit's load bucket index, decrease the floor
            if (retryCount > MultiMediationDecisionMaker.getInstance().interstitialHandler.preloadRetryCountThreshold) {
                // The test is strict greater-than, so with a threshold of 2 the third counted
                // failure is the first to reach this branch.
                Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: retry count exceeded threshold, applying floor decrease logic")
                
                // The floor is lowered only when one already exists and this loaded count falls in
                // the same bucket the floor was computed for. If the bucket has changed, the floor
                // restarts from multiplier 1.
                if (currentCpmFloor != 0.0 && result.second == adUnit.loadBucketIndex) {
                    // For example, a floor of 2.0 with a decrease multiplier of 0.2 gives 2.0 -
                    // 0.4 = 1.6.
                    val decreasedFloor = currentCpmFloor - MultiMediationDecisionMaker.getInstance().interstitialHandler.preloadFloorDecreaseMultiplier * currentCpmFloor
                    val minFloor = (floorMultipliers[1] ?: 1.0) * userHistoricCpm
                    Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: decreasedFloor: $decreasedFloor, minFloor: $minFloor")
                    // The second multiplier is the lower bound. With "1.5_0.9" and a historic CPM
                    // of 1.0 the bound is 0.9, so 1.6 stands. Repeated decreases end pinned at
                    // 0.9. While the result stays above the bound, the stored multiplier and floor
                    // type keep their previous values.
                    currentCpmFloor = max(minFloor, decreasedFloor)
                    Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: final cpmFloor after max: $currentCpmFloor")
                    // Equality means the bound won the max, including an exact tie.
                    if (currentCpmFloor == minFloor) {
                        adUnit.setCpmFloorMultiplier(floorMultipliers[1]?.toString() ?: "1.0")
                        adUnit.setFloorType("min_floor")
                    }

                } else {
                    // Otherwise, set cpmFloor = MULTIPLIER_1 * userHistoricCpm
                    currentCpmFloor = userHistoricCpm * (floorMultipliers[0] ?: 1.0)
                    Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: setting floor with multiplier 1: $currentCpmFloor")
                    adUnit.setCpmFloorMultiplier(floorMultipliers[0]?.toString() ?: "1.0")
                    adUnit.setFloorType("fm1")
                    Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: set floor type to MULTIPLIER_1")
                }
            } else {
                // (c.2) If the preloadRetryCountThreshold condition is not satisfied, set cpmFloor = MULTIPLIER_1 * userHistoricCpm
                currentCpmFloor = userHistoricCpm * (floorMultipliers[0] ?: 1.0)
                // For example, "1.5_0.9" with a historic CPM of 2.0 gives a floor of 3.0, tagged
                // fm1.
                Logger.d("MultiMediation:", "interstitial: preload: setCpmFloor: retry count below threshold, using multiplier 1: $currentCpmFloor")
                adUnit.setCpmFloorMultiplier(floorMultipliers[0]?.toString() ?: "1.0")
                adUnit.setFloorType("fm1")
            }

            // Store calculated values in ad unit
            adUnit.setCpmFloor(currentCpmFloor.toString())
            // The bucket index saved here is what the next decrease check compares against.
            // loadedCountAtRequest feeds the threshold lookup in onAdShowCompleted. Both change
            // only when the floor is set successfully.
            adUnit.setUserAvgCpmAtRequest(MediationUtil.toNonScientificString(userHistoricCpm))
            adUnit.setLoadBucketIndex(result.second)
            loadedCountAtRequest = loadedCount

            true
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "interstitial: preload", e)
            false
        }
    }

    /**
     * Loads interstitial ad with CPM floor logic
     */
    suspend fun loadInterstitialAd(requestReason: String): Boolean {
        return try {
            Logger.d("MultiMediation:", "interstitial: preload: loadInterstitialAd: start for $adUnitName")
            val adUnit = MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
            if (adUnit == null) {
                Logger.d("MultiMediation:", "interstitial: preload: loadInterstitialAd: adUnit not found for $adUnitName")
                return false
            }

            Logger.d("MultiMediation:", "interstitial: preload: sending load call: ${adUnit.name}")

            // The unit's loaded flag, revenue and own retry count are cleared before any floor or
            // config check. A load that aborts below still leaves the unit reset.
            adUnit.setLoaded(false)
            adUnit.setRevenue(0.0)
            adUnit.resetRetryCount()
            adUnit.updateDataBeforeRequest(requestReason)
            val interstitialModel = MultiMediationDecisionMaker.getInstance().interstitialModel
            val currLoadedCount = interstitialModel.getNumberOfLoadedAdUnits()
            val userHistoricCpm = interstitialModel.getAvgHistoricCpm()

            Logger.d("MultiMediation:", "interstitial: preload: currLoadedCount: $currLoadedCount, userHistoricCpm: $userHistoricCpm")
            // The floor is stored on the ad unit before maxAdsToPreload is checked, so an invalid
            // max still leaves the new floor in place.
            val floorSuccess = setCpmFloorForPreloadAdUnit(adUnit, currLoadedCount, userHistoricCpm)
            val maxAdsToPreload = MultiMediationDecisionMaker.getInstance().interstitialHandler.getMaxAdsToPreload(currLoadedCount)
            Logger.d("MultiMediation:", "interstitial: preload: floorStatus: $floorSuccess, maxAdsToPreload: $maxAdsToPreload")

            if (!floorSuccess) {
                Logger.d("MultiMediation:", "interstitial: preload: floor setting failed, aborting load")
                return false
            }

            if (maxAdsToPreload == -1) {
                Logger.d("MultiMediation:", "interstitial: preload: invalid maxAdsToPreload config, aborting load")
                return false
            }

            // loadStatus only reports that the request reached the model. Actual results come back
            // through onAdLoaded and onAdFailedToLoad.
            val loadStatus = preloadModel.loadInterstitialAd(adUnit, maxAdsToPreload)
            Logger.d("MultiMediation:", "interstitial: preload: preloadModel loadStatus: $loadStatus")
            
            // Set preloadAdCountAtRequest to current available ads count
            adUnit.setPreloadAdCountAtRequest(preloadModel.getNumAdsAvailable())
            
            // Mark that a load request has been sent
            if (loadStatus) {
                // This flag is set for any accepted request, not only the first. Only the
                // "initial_request" reason sends the preload_request_start event, labelled as
                // adUnitId.adUnitName.
                initialLoadRequestSent = true
                if (requestReason == "initial_request") {
                    TrackingManager.getInstance().track(
                        "ad_tracking_ampreload",
                        "interstitial",
                        "preload_request_start",
                        "",
                        "",
                        "",
                        "${adUnit.adUnitId}.${adUnitName}"
                    )
                }
                Logger.d("MultiMediation:", "interstitial: preload: initial load request sent successfully")
            }
            
            loadStatus
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "interstitial: preload: loadInterstitialAd:", e)
            false
        }
    }

    /**
     * Shows the loaded interstitial ad
     */
    fun showAd(): Boolean {
        // Returns false without showing when the model reports no loaded ad or any step throws.
        Logger.d("MultiMediation:", "interstitial: preload: preloadInterstitialController: showAd: $adUnitName")
        return try {
            if (preloadModel.isInterstitialLoaded()) {
                val adUnit = MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
                // The unit's CPM at show time is kept so that onAdShowCompleted can restore its
                // revenue as CPM / 1000 if the pool is kept.
                prevAssignedAdUnitCpm = adUnit?.cpm ?: 0.0
                val result = preloadModel.showInterstitialAd()
                Logger.d("MultiMediation:", "interstitial: preload: preloadInterstitialController: showAd: $result, $adUnitName")
                result
            } else {
                false
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "exception in admob preload", e)
            false
        }
    }

    // Delegate callbacks to interstitialController
    fun onAdImpression(adUnitName: String, adData: AdData) {
        // Impression, open and click callbacks are passed straight through, with no local state
        // change.
        Logger.d("MultiMediation:", "interstitial: preload: onAdImpression - adUnitName: $adUnitName")
        interstitialController.onAdImpression(adUnitName, adData)
    }

    fun onAdClosed(adUnitName: String) {
        // Closing and display failure both end a show, so both run onAdShowCompleted. That
        // function suspends, so the work runs in a block launched through ExecutorUtil rather than
        // directly in the callback.
        ExecutorUtil.launchDefault({
            Logger.d("MultiMediation:", "interstitial: preload: onAdClosed - adUnitName: $adUnitName")
            interstitialController.onAdClosed(adUnitName)
            // Handle ad show completion logic
            onAdShowCompleted()
        })
    }

    fun onAdOpened(adUnitName: String, adData: AdData) {
        Logger.d("MultiMediation:", "interstitial: preload: onAdOpened - adUnitName: $adUnitName")
        interstitialController.onAdOpened(adUnitName, adData)
    }

    fun onAdDisplayFailed(adUnitName: String, errorString: String) {
        ExecutorUtil.launchDefault({
            Logger.d("MultiMediation:", "interstitial: preload: onAdDisplayFailed - adUnitName: $adUnitName, error: $errorString")
            interstitialController.onAdDisplayFailed(adUnitName, errorString)
            // Handle ad show completion logic
            onAdShowCompleted()
        })
    }

    fun onAdClicked(adUnitName: String) {
        Logger.d("MultiMediation:", "interstitial: preload: onAdClicked - adUnitName: $adUnitName")
        interstitialController.onAdClicked(adUnitName)
    }

    fun onAdLoaded(adUnitName: String, adData: AdData) {
        Logger.d(
            "MultiMediation:",
            "interstitial: preload: admobPreloadInterController: interstitial: onAdLoaded - adUnitName: $adUnitName"
        )
        
       try {
            val adUnit =
                MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)

            // This inner catch means an error in the info update or the tracking call is logged,
            // and the forward to interstitialController below still runs.
            try {
                MultiMediationDecisionMaker.getInstance().updateAdInfo(
                    adUnitName,
                    adData.networkName,
                    adData.networkPlacement,
                    adData.creativeId,
                    adData.creativeId,
                    null
                )
                
                // Set preloadAdCountAtRequest to current available ads count
                adUnit?.setPreloadAdCountAtRequest(preloadModel.getNumAdsAvailable())
                
                // Send request tracking
                AdmonMediation.getInstance().featureController.unifiedTracking.requestTracking(adUnit, "initial_request")
            } catch (e: Exception) {
                Logger.e("MultiMediation:", "interstitial: preload", e)
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "interstitial: preload", e)
        }

        // The forward sits outside both try blocks, so the controller is told of the load even
        // when the bookkeeping above throws.
        interstitialController.onAdLoaded(adUnitName, adData)
    }

    /**
     * Only the log line runs on the callback thread; all other handling happens in the launched
     * block.
     */
    fun onAdFailedToLoad(adUnitName: String, errorString: String)  {
        Logger.d("MultiMediation:", "interstitial: preload: onAdFailedToLoad - adUnitName: $adUnitName, error: $errorString")
        ExecutorUtil.launchDefault({
            // This first pool count decides the branch below. A second read is stored on the ad
            // unit.
            val latestNumberAdsAvailable = preloadModel.getNumAdsAvailable()
            Logger.d("MultiMediation:", "interstitial: preload: onAdFailedToLoad: numAdsAvailable: $latestNumberAdsAvailable")
            val adUnit = MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
            // Set preloadAdCountAtRequest to current available ads count
            adUnit?.setPreloadAdCountAtRequest(preloadModel.getNumAdsAvailable())

            AdmonMediation.getInstance().featureController.unifiedTracking.requestTracking(adUnit, "initial_request")

            // A failure while ads remain in the pool is recorded only on the ad unit and its
            // tracking. The controller is not told, and this class's retryCount does not change.
            if (latestNumberAdsAvailable != 0) {
                // Ads are still available: track the load failure and count the retry
                BaseViewHelper.getUnifiedTracking2(AdmonMediation.Companion).loadFail(adUnit, errorString)
                adUnit?.incRetryCount()
            } else {
                // Call the interstitial controller's onAdFailedToLoad method
                interstitialController.onAdFailedToLoad(adUnitName, errorString)

                // increase retryCount
                val retryThreshold = MultiMediationDecisionMaker.getInstance().interstitialHandler.preloadRetryCountThreshold
                // Incrementing and claiming the flag happen under one lock, so when several
                // failures pass the threshold at once only one of them reloads. With a threshold
                // of 2, the first two failures return false and the third returns true.
                val shouldReload = synchronized(retryLock) {
                    retryCount++
                    Logger.d("MultiMediation:", "interstitial: preload: onAdFailedToLoad: retryCount incremented to: $retryCount")
                    (retryCount > retryThreshold && !floorDecreaseReloadInProgress).also { if (it) floorDecreaseReloadInProgress = true }
                }
                
                // check for retry threshold
                Logger.d("MultiMediation:", "interstitial: preload: onAdFailedToLoad: retryThreshold: $retryThreshold")
                if (shouldReload) {
                    // destroy current preload interstitial session
                    Logger.d("MultiMediation:", "interstitial: preload: onAdFailedToLoad: destroying current preload session and reloading with decreased floor")
                    try {
                        // The pool is destroyed first, so the reload starts empty. Because
                        // retryCount is still above the threshold, loadInterstitialAd takes the
                        // floor-decrease path. retryCount returns to 0 only after that.
                        preloadModel.destroyPreloadInterstitialAd()
                        loadInterstitialAd("floor_decrease")
                        // reset retryCount
                        synchronized(retryLock) { retryCount = 0 }
                    } finally {
                        // The finally block clears the flag even if destroy throws, so a later
                        // failure can claim the reload again. In that case retryCount is not
                        // reset.
                        synchronized(retryLock) { floorDecreaseReloadInProgress = false }
                    }
                }
            }

            // Runs after both branches and marks the unit's data for a retry request.
            adUnit?.updateDataBeforeRequest("retry_request")
        })
    }

    /**
     * Only the latest revenue is kept, overwriting the previous one. onAdShowCompleted compares it
     * with the threshold, so revenue that has not arrived when a show ends leaves the previous
     * impression's value in use.
     */
    fun onRevenuePaid(adUnitName: String, revenue: Double, adData: AdData, precision: MediationConstants.Companion.REVENUE_PRECISION) {
        Logger.d("MultiMediation:", "interstitial: preload: onRevenuePaid - adUnitName: $adUnitName, revenue: $revenue")

        // Update prevImpressionRevenue for threshold calculations
        prevImpressionRevenue = revenue

        interstitialController.onRevenuePaid(adUnitName, revenue, adData, precision)
    }

    /**
     * To handle logic after ad show is completed
     */
    private suspend fun onAdShowCompleted() {
        Logger.d("MultiMediation:", "interstitial: preload: onAdShowCompleted: start for $adUnitName")
        val interstitialModel = MultiMediationDecisionMaker.getInstance().interstitialModel
        val userHistoricCpm = interstitialModel.getAvgHistoricCpm()

        // The loaded count used here is the one captured at the last successful floor set, and it
        // is -1 before any.
        val revenueThreshold = MultiMediationDecisionMaker.getInstance().interstitialHandler.getPreloadDestroyThresholdWithIndex(loadedCountAtRequest)

        Logger.d("MultiMediation:", "interstitial: preload: onAdShowCompleted: userHistoricCpm: $userHistoricCpm, loadedCountAtRequest: $loadedCountAtRequest")
        Logger.d("MultiMediation:", "interstitial: preload: onAdShowCompleted: prevImpressionRevenue: $prevImpressionRevenue")

        // Impression revenue is per ad while CPM is per thousand, hence the division by 1000. A
        // multiplier of 0.5 with a historic CPM of 2.0 gives 0.001.
        val calculatedThreshold = revenueThreshold.first * userHistoricCpm / 1000.0
        Logger.d("MultiMediation:", "interstitial: preload: onAdShowCompleted: calculated revenueThreshold: $calculatedThreshold")


        // With no threshold bucket (index -1) or revenue above the threshold, the current pool is
        // kept. If the pool still holds an ad, the unit is marked loaded again and its revenue is
        // set from the CPM saved at show time.
        if (revenueThreshold.second == -1 || prevImpressionRevenue > (calculatedThreshold)){

            if (preloadModel.isInterstitialLoaded() ) {
                val adUnit = MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
                adUnit?.setLoaded(true)
                adUnit?.setRevenue(prevAssignedAdUnitCpm / 1000.0)
            }
            return

        }
        Logger.d("MultiMediation:", "interstitial: preload: onAdShowCompleted: revenue below threshold, loading new ad")
        val adUnit = MultiMediationDecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName)
        // Otherwise a destroy event carrying the computed threshold is tracked, and a new load
        // starts with reason view_or_not_highest.
        BaseViewHelper.getUnifiedTracking2(AdmonMediation.Companion).destroyTracking(adUnit,"admonPreloading","IT_THRESHOLD_HIGHER", 1, "success", calculatedThreshold.toString())
        loadInterstitialAd("view_or_not_highest")

    }
    
}
