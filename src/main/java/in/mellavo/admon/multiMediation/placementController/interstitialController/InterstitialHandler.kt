/*
 * Dispatches interstitial work to one of two controllers built from the same decision maker, and
 * is the single entry point the mediation layer calls for interstitials. Two separate switches
 * choose the path. Display callbacks, showing, availability, CPM and destroy checks follow the v2
 * controller's own feature flag, while preload, floor and multiplier tuning values follow the
 * decision maker's interstitial ad type controller flag. When a switch is off, the v1 controller
 * answers, and a few v2-only queries fall back to fixed neutral values instead. The handler also
 * passes itself to a back-to-back controller, which gets the first chance whenever an ad is shown.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController

import kotlinx.coroutines.CompletableDeferred
import `in`.mellavo.admon.multiMediation.showAnyAdAvailableJob
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.backToBack.BackToBackAdMultiController
import `in`.mellavo.admon.multiMediation.placementController.backToBackController.BackToBackAdMultiInterface
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.v1.InterstitialController
import `in`.mellavo.admon.multiMediation.placementController.interstitialController.v2.InterstitialControllerV2

/**
 * Routes interstitial calls to the v1 or v2 interstitial controller,
 * or to the decision maker's interstitial ad type controller when that is enabled.
 */
class InterstitialHandler(private val decisionMaker: MultiMediationDecisionMaker) : BackToBackAdMultiInterface {
    /**
     * Both controllers are created up front whatever the flags say. They are declared before
     * backToBackController, so Kotlin has initialized them by the time this handler is passed out
     * as that controller's listener.
     */
    private val interstitialController = InterstitialController(decisionMaker)
    private val interstitialControllerV2 = InterstitialControllerV2(decisionMaker)

    // Plays two interstitials in a row on back-to-back placement 8 when that feature allows it.
    val backToBackController = BackToBackAdMultiController(this, 1, 8)

    /**
     * The flag is read from the v2 controller on every call rather than stored here, so each
     * routed method asks again.
     */
    private fun isV2Enabled(): Boolean = interstitialControllerV2.isFeatureEnabled()

    /**
     * This is true if either the ad type feature is on or v1 reports caching; with the feature on,
     * the v1 setting is not consulted.
     */
    fun isInterstitialCachingEnabled(): Boolean {
        return decisionMaker.interstitialAdTypeController.isFeatureEnabled() ||
            interstitialController.isInterstitialCachingEnabled()
    }

    /**
     * v2 is always initialized first, and its flag is read only afterwards. v1 is set up only when
     * that check is false, so with v2 on, the v1 controller is never initialized through this
     * handler.
     */
    suspend fun initialize() {
        interstitialControllerV2.initialize()
        if (isV2Enabled()) return
        interstitialController.initialize()
    }

    /**
     * Each of the three display callbacks goes to exactly one controller: v2 when its flag is on,
     * otherwise v1.
     */
    override fun onAdDisplayFailed(adUnitName: String, error: String) {
        if (isV2Enabled()) {
            interstitialControllerV2.onAdDisplayFailed(adUnitName, error)
            return
        }
        interstitialController.onAdDisplayFailed(adUnitName, error)
    }

    override fun onAdDisplayed(adUnitName: String) {
        if (isV2Enabled()) {
            interstitialControllerV2.onAdDisplayed(adUnitName)
            return
        }
        interstitialController.onAdDisplayed(adUnitName)
    }

    override fun onAdHidden(adUnitName: String) {
        if (isV2Enabled()) {
            interstitialControllerV2.onAdHidden(adUnitName)
            return
        }
        interstitialController.onAdHidden(adUnitName)
    }

    fun onAdLoadFailed(adUnitName: String, error: String) {
        // An unknown ad unit name returns early, so neither path hears about that failure. On the
        // v2 path the failure goes to the ad type controller keyed by the resolved adUnitId, while
        // v1 takes the raw name.
        val adUnitForAdUnitName = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        if (isV2Enabled()) {
            decisionMaker.interstitialAdTypeController.onAdLoadFailed(adUnitForAdUnitName.adUnitId, error, "")
            return
        }
        interstitialController.onAdLoadFailed(adUnitName)
    }

    /**
     * Only the v2 path is told about loads; with v2 off this call does nothing, and v1 receives no
     * load event from here.
     */
    fun onAdLoaded(adUnitName: String) {
        if (isV2Enabled()) {
            decisionMaker.interstitialAdTypeController.onAdLoaded(adUnitName)
        }
    }

    /**
     * Shows an ad for placement 1 if one is available and completes the deferred with the result
     * (false on an error), so MultiMediationDecisionMaker.showAnyAdAvailable returns.
     */
    suspend fun showInterstitialAdAvailable(future: CompletableDeferred<Boolean>) {
        decisionMaker.showAnyAdAvailableJob(1, future)
    }

    suspend fun showAnyAdAvailable(): Boolean {
        // A back-to-back pair is tried first.
        if (backToBackController.showAnyAdAvailable()) return true
        // If no back-to-back pair was shown, a single ad is tried from whichever controller the v2
        // flag selects, and its result is returned.
        if (isV2Enabled()) {
            return interstitialControllerV2.showAnyAdAvailable()
        }
        return interstitialController.showAnyAdAvailable()
    }

    fun isAnyAdAvailable(isUserTriggered: Boolean): Boolean {
        if (isV2Enabled()) {
            return interstitialControllerV2.isAnyAdAvailable(isUserTriggered)
        }
        return interstitialController.isAnyAdAvailable(isUserTriggered)
    }

    /**
     * With the ad type feature on, its stored maxAdsToPreload is returned and loadedCount is
     * ignored; only the v1 path receives loadedCount.
     */
    fun getMaxAdsToPreload(loadedCount: Int) : Int {
        if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
            return decisionMaker.interstitialAdTypeController.maxAdsToPreload
        }
        return interstitialController.getMaxAdsToPreload(loadedCount)
    }

    /**
     * reloadBucketCapIndex matters only on the v1 path; the ad type controller takes just
     * isPreloadAdUnit.
     */
    fun getAdmobFloorFixMultiplier(reloadBucketCapIndex: Int, isPreloadAdUnit: Boolean) : Double {
        if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
            return decisionMaker.interstitialAdTypeController.getAdmobFloorFixMultiplier(isPreloadAdUnit)
        }
        return interstitialController.getAdmobFloorFixMultiplier(reloadBucketCapIndex, isPreloadAdUnit)
    }

    fun getBucketReloadCapValueIndex(loadedCount: Int) : Pair<Int,Int> {
        if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
            // Callers receive the pair (-1, -1) here rather than a bucket and index taken from
            // loadedCount.
            return Pair(-1, -1)
        }
        return interstitialController.getBucketReloadCapValueIndex(loadedCount)
    }

    val maxItPlacementCpm: Double
        get() {
            // Unlike most tuning getters, this one follows the v2 flag, not the ad type controller
            // flag.
            if (isV2Enabled()) {
                return interstitialControllerV2.getMaxItPlacementCpm()
            }
            return interstitialController.getMaxItPlacementCpm()
        }

    val admobDefaultShowMultiplier: Double
        get() {
            if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
                return decisionMaker.interstitialAdTypeController.admobDefaultShowMultiplier
            }
            return interstitialController.getAdmobDefaultShowMultiplier()
        }

    suspend fun checkAndDestroyAdUnits() {
        if (isV2Enabled()) {
            interstitialControllerV2.checkAndDestroyAdUnits()
            return
        }
        interstitialController.checkAndDestroyAdUnits()
    }

    fun getPreloadDestroyThresholdWithIndex(loadedCount: Int) : Pair<Double,Int> {
        // Under the feature, one stored pair is returned whatever loadedCount is.
        if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
            return decisionMaker.interstitialAdTypeController.preloadDestroyThresholdWithIndex
        }
        return interstitialController.getPreloadDestroyThresholdWithIndex(loadedCount)
    }

    fun getCpmComparisonMultiplier(mediationAdType: Int): Double {
        if (isV2Enabled()) {
            return interstitialControllerV2.getCpmComparisonMultiplier(mediationAdType)
        }
        // With v2 off the multiplier is 1.0, so a CPM multiplied by it is unchanged; for example,
        // 2.5 stays 2.5.
        return 1.0
    }

    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        if (isV2Enabled()) {
            return interstitialControllerV2.getPlacementDestroyEligibility(adUnit)
        }
        // With v2 off, every ad unit is reported eligible for destruction.
        return true
    }

    val eligibleAdUnitNames: List<String>
        get() {
            // Under the ad type feature, this getter and eligibleAdUnits both return v2's
            // getEligibleAdUnits, so the two lists are the same there; on v1 they come from
            // different methods.
            if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
                return interstitialControllerV2.getEligibleAdUnits()
            }
            return interstitialController.getEligibleAdUnitNames()
        }

    val eligibleAdUnits: List<String>
        get() {
            if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
                return interstitialControllerV2.getEligibleAdUnits()
            }
            return interstitialController.getEligibleAdUnits()
        }

    val sortedAdUnitNames: List<String>
        get() {
            if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
                return interstitialControllerV2.getSortedAdUnitNames()
            }
            return interstitialController.getSortedAdUnitNames()
        }

    val preloadFloorDecreaseMultiplier: Double
        get() {
            if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
                return decisionMaker.interstitialAdTypeController.preloadFloorDecreaseMultiplier
            }
            // This falls back to the v1 AdmobPreloadRuntimes object, whose declared defaults are
            // 0.05 for this multiplier and 5 for the retry threshold below.
            return interstitialController.getAdmobPreloadRuntimes().floorDecreaseMultiplier
        }

    val preloadRetryCountThreshold: Int
        get() {
            if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
                return decisionMaker.interstitialAdTypeController.preloadRetryCountThreshold
            }
            return interstitialController.getAdmobPreloadRuntimes().retryCountBeforeFloorDecrease
        }

    fun getPreloadMultiplierThresholdWithIndex(loadedCount: Int): Pair<String, Int> {
        if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
            return decisionMaker.interstitialAdTypeController.preloadMultiplierThresholdWithIndex
        }
        return interstitialController.getPreloadMultiplierThresholdWithIndex(loadedCount)
    }

    fun getFloorMultipliers(loadedCount: Int) : Pair<Double, Double> {
        if (decisionMaker.interstitialAdTypeController.isFeatureEnabled()) {
            // The feature path returns (0.0, 0.0) instead of computing multipliers, and
            // loadedCount is ignored there.
            return Pair(0.0, 0.0)
        }
        return interstitialController.getFloorMultipliers(loadedCount)
    }
    /**
     * Forwards to the interface's default onBackToBackSequenceComplete implementation
     */
    override fun onBackToBackSequenceComplete(sequenceId: String) {
        super.onBackToBackSequenceComplete(sequenceId)
    }

    /**
     * Forwards to the interface's default onUserRewardedLogic implementation
     */
    override fun onUserRewardedLogic(rewardInfo: String) {
        super.onUserRewardedLogic(rewardInfo)
    }

}
