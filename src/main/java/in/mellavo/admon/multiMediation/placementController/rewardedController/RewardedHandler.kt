/*
 * Routes rewarded-ad calls to either RewardedController or RewardedControllerV2, choosing on each
 * call by rewardedControllerV2.isFeatureEnabled(). Several getters instead branch on
 * decisionMaker.rewardedAdTypeController.isFeatureEnabled(), which is a separate flag, so the two
 * checks can pick different sides. On the v2 side, load events go to rewardedAdTypeController
 * rather than to RewardedControllerV2. The handler also implements BackToBackAdMultiInterface and
 * passes itself into its BackToBackAdMultiController.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController

import kotlinx.coroutines.CompletableDeferred
import `in`.mellavo.admon.multiMediation.showAnyAdAvailableJob
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.multiMediation.placementController.backToBack.BackToBackAdMultiController
import `in`.mellavo.admon.multiMediation.placementController.backToBackController.BackToBackAdMultiInterface
import `in`.mellavo.admon.multiMediation.placementController.rewardedController.v1.RewardedController
import `in`.mellavo.admon.multiMediation.placementController.rewardedController.v2.RewardedControllerV2

class RewardedHandler(
    private val decisionMaker: MultiMediationDecisionMaker
) : BackToBackAdMultiInterface {

    private val rewardedController = RewardedController(decisionMaker)
    private val rewardedControllerV2 = RewardedControllerV2(decisionMaker)

    // Plays two rewarded ads in a row on back-to-back placement 9 when that feature allows it.
    val backToBackController = BackToBackAdMultiController(this, 3, 9)

    /**
     * The flag is read on every call rather than cached, so a change applies to the next routed
     * call.
     */
    private fun isV2Enabled(): Boolean {
        return rewardedControllerV2.isFeatureEnabled()
    }

    /**
     * RewardedControllerV2 is always initialized first. RewardedController is initialized only if
     * the v2 flag, read after that, is off, so v1 stays uninitialized while v2 is active.
     */
    suspend fun initialize() {
        rewardedControllerV2.initialize()
        if (isV2Enabled()) return
        rewardedController.initialize()
    }

    /**
     * With the ad-type controller feature on, this returns (-1, -1) without asking the v1
     * controller.
     */
    fun getBucketReloadCapValueIndex(loadedCount: Int): Pair<Int, Int> {
        if(decisionMaker.rewardedAdTypeController.isFeatureEnabled()) {
            return Pair(-1, -1)
        }
        return rewardedController.getBucketReloadCapValueIndex(loadedCount)
    }

    /**
     * Short-circuit evaluation means the v1 controller is queried only when the ad-type controller
     * feature is off.
     */
    fun isRewardedCachingEnabled(): Boolean {
        return decisionMaker.rewardedAdTypeController.isFeatureEnabled() || rewardedController.isRewardedCachingEnabled()
    }

    fun setVideoSeenCompletely(status: Boolean) {
        if (isV2Enabled()) {
            rewardedControllerV2.setVideoSeenCompletely(status)
            return
        }
        rewardedController.setVideoSeenCompletely(status)
    }

    /**
     * Display callbacks go to exactly one controller, and the early return keeps v1 from also
     * seeing the event when v2 is on.
     */
    override fun onAdHidden(adUnitName: String) {
        if (isV2Enabled()) {
            rewardedControllerV2.onAdHidden(adUnitName)
            return
        }
        rewardedController.onAdHidden(adUnitName)
    }

    override fun onAdDisplayed(adUnitName: String) {
        if (isV2Enabled()) {
            rewardedControllerV2.onAdDisplayed(adUnitName)
            return
        }
        rewardedController.onAdDisplayed(adUnitName)
    }

    override fun onAdDisplayFailed(adUnitName: String, error: String) {
        if (isV2Enabled()) {
            rewardedControllerV2.onAdDisplayFailed(adUnitName, error)
            return
        }
        rewardedController.onAdDisplayFailed(adUnitName, error)
    }

    /**
     * Shows an ad for placement 3 if one is available and completes the deferred with the result
     * (false on an error), so MultiMediationDecisionMaker.showAnyAdAvailable returns.
     */
    suspend fun showRewardedVideoAvailable(future: CompletableDeferred<Boolean>) {
        decisionMaker.showAnyAdAvailableJob(3, future)
    }

    suspend fun showAnyAdAvailable(): Boolean {
        // A back-to-back pair is tried first.
        if (backToBackController.showAnyAdAvailable()) return true
        if (isV2Enabled()) {
            return rewardedControllerV2.showAnyAdAvailable()
        }
        return rewardedController.showAnyAdAvailable()
    }

    fun onAdLoadFailed(adUnitName: String, error: String) {
        // Unknown ad unit names are ignored. The v2 path reports by adUnitId with an empty third
        // argument, while v1 receives the name.
        val adUnitForAdUnitName = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        if (isV2Enabled()) {
            decisionMaker.rewardedAdTypeController.onAdLoadFailed(adUnitForAdUnitName.adUnitId, error,"")
            return
        }
        rewardedController.onAdLoadFailed(adUnitName)
    }

    /**
     * This does nothing while v2 is off.
     */
    suspend fun checkAndDestroyAdUnits() {
        if (isV2Enabled()) {
            rewardedControllerV2.checkAndDestroyAdUnits()
        }
    }

    /**
     * Load successes are recorded only on the v2 path, keyed by name.
     */
    fun onAdLoaded(adUnitName: String) {
        if (isV2Enabled()) {
            decisionMaker.rewardedAdTypeController.onAdLoaded(adUnitName)
        }
    }

    fun isAnyAdAvailable(isUserTriggered: Boolean): Boolean {
        if (isV2Enabled()) {
            return rewardedControllerV2.isAnyAdAvailable(isUserTriggered)
        }
        return rewardedController.isAnyAdAvailable(isUserTriggered)
    }

    fun getFloorMultipliers(loadedCount: Int): Pair<Double, Double> {
        if(decisionMaker.rewardedAdTypeController.isFeatureEnabled()) {
            return Pair(0.0, 0.0)
        }

        return rewardedController.getFloorMultipliers(loadedCount)
    }

    /**
     * Always returns 1.0, whatever mediationAdType is.
     */
    fun getCpmComparisonMultiplier(mediationAdType: Int): Double {
        return 1.0
    }

    fun getMaxRvPlacementCpm(): Double {
        if (isV2Enabled()) {
            return rewardedControllerV2.getMaxRvPlacementCpm()
        }
        return rewardedController.getMaxRvPlacementCpm()
    }

    /**
     * With the ad-type feature on, reloadBucketCapIndex is unused and the controller is asked with
     * false.
     */
    fun getAdmobFloorFixMultiplier(reloadBucketCapIndex: Int): Double {
        if(decisionMaker.rewardedAdTypeController.isFeatureEnabled()) {
            return decisionMaker.rewardedAdTypeController.getAdmobFloorFixMultiplier(false)
        }
        return rewardedController.getAdmobFloorFixMultiplier(reloadBucketCapIndex)
    }

    fun getSortedAdUnitNames(): List<String> {
        if(decisionMaker.rewardedAdTypeController.isFeatureEnabled()) {
            return rewardedControllerV2.getSortedAdUnitNames()
        }
        return rewardedController.getSortedAdUnitNames()
    }

    fun getEligibleAdUnits(): List<String> {
        if(decisionMaker.rewardedAdTypeController.isFeatureEnabled()) {
            return rewardedControllerV2.getEligibleAdUnits()
        }
        return rewardedController.getEligibleAdUnits()
    }

    /**
     * With v2 off, every ad unit counts as eligible for destruction.
     */
    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        if (isV2Enabled()) {
            return rewardedControllerV2.getPlacementDestroyEligibility(adUnit)
        }
        return true
    }
}
