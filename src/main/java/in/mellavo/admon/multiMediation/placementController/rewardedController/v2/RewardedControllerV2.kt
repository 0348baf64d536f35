/*
 * Runs the rewarded-video placement: it ranks the loaded ad units by cpm, reports whether an ad
 * can be shown, tries the show calls with fallbacks, and decides on the reward when the video
 * closes. initialize registers the placement only once, and only when the rewarded ad-type
 * controller is enabled. The show timing is shared state. onAdDisplayed stamps videoStartedTime,
 * and setVideoSeenCompletely records whether the video finished. onAdHidden then reaches
 * checkAndGrantReward, which reads both values and resets them. xPromoAdsEligibility links
 * isAnyAdAvailable to the cross-promo fallback.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController.v2

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedControllerV2(private val decisionMaker: MultiMediationDecisionMaker) {

    private var isInitialized = false
    private var videoStartedTime: Long = 0L
    private var videoSeenCompletely: Boolean = false
    private val rewardedVideoPlacement = PlacementController()

    /**
     * This starts true and becomes false the first time isAnyAdAvailable finds a loaded unit.
     * Nothing in this class sets it back to true.
     */
    private var xPromoAdsEligibility: Boolean = true

    private fun setVideoStartTime() {
        videoStartedTime = MediationUtil.getCurrentTimestamp()
    }

    suspend fun checkAndDestroyAdUnits() {
        rewardedVideoPlacement.checkAndReload()
    }

    fun checkAndGrantReward(adUnit: AdUnit) {
        // The elapsed time is measured from the last setVideoStartTime call, in MediationUtil
        // timestamp units. With the video finished, a duration of 7 grants the reward. Without it,
        // 10 is refused and 15 is granted. An interstitial-type unit is granted on completion at
        // any duration.
        val videoSeenDuration: Long = MediationUtil.getCurrentTimestamp() - videoStartedTime
        // mediation ad type 1 is rewarded as soon as the video was seen completely
        if ((videoSeenCompletely && videoSeenDuration >= 5) || videoSeenDuration >= 15 || (videoSeenCompletely && adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL)) {
            // Both the flag and the start time are reset here. A second hide right after a grant
            // sees the flag false and a duration near zero, so it is refused.
            videoSeenCompletely = false
            setVideoStartTime()
            val admon = AdmonMediation.instance
            admon.featureController.unifiedTracking.grantTracking(adUnit)
            // The daily history string returned here is passed unchanged to the hidden listener.
            // The refused branch passes an empty string instead.
            val dailyAdsHistory = admon.featureController.rewardedVideoFeatureController.onRewardedVideoCompleted(false)
            admon.mediationListeners?.onRewardedVideoAdHidden(true, dailyAdsHistory)
        } else {
            videoSeenCompletely = false
            AdmonMediation.instance.mediationListeners?.onRewardedVideoAdHidden(false, "")
        }
    }

    fun getEligibleAdUnits(): List<String> {
        return if (isFeatureEnabled()) {
            rewardedVideoPlacement.getAdUnitsToShow().toMutableList()
        } else mutableListOf(decisionMaker.rewardedAdTypeController.defaultAdUnitName)
    }

    fun getMaxRvPlacementCpm(): Double {
        val sortedAdUnits = getSortedAdUnitNames()
        if (sortedAdUnits.isEmpty()) {
            return 0.0
        }

        // The first entry is the highest-cpm loaded unit because the list is sorted in descending
        // order. A name that no longer resolves yields 0.0.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(sortedAdUnits[0])
        return adUnit?.cpm ?: 0.0
    }

    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return rewardedVideoPlacement.canDestroyAdForPlacement(adUnit)
    }

    fun getSortedAdUnitNames(): List<String> {
        // This local shadows the constructor's decisionMaker with the singleton instance.
        val decisionMaker = MultiMediationDecisionMaker.getInstance()
        // Names that do not resolve or are not loaded are dropped, and the rest are ordered by
        // cpm. For example, A loaded at 2.0, B unloaded at 5.0 and C loaded at 3.0 give [C, A].
        return getEligibleAdUnits()
                .map { adUnitName -> Pair(adUnitName, decisionMaker.getAdUnitForAdUnitName(adUnitName)?.takeIf { it.loaded }) }
                .mapNotNull { pair -> pair.second?.let { Pair(pair.first, it) } }
                .sortedByDescending { it.second.cpm }
                .map { pair -> pair.first }.toMutableList()
    }

    suspend fun initialize(): Unit {
        if (isInitialized) {
            return
        }

        Logger.d("MultiMediation:", "rewardedController: controller initialize")

        // This returns without setting isInitialized, so a later call tries again.
        if (decisionMaker.rewardedAdTypeController.isFeatureEnabled().not()) {
            Logger.d("MultiMediation:", "rewardedController: RV adType not initialized, aborting RV placement init")
            return
        }

        val rewardedPlacementRuntimes = RewardedPlacementRuntimes()
        rewardedVideoPlacement.initialize(MediationConstants.AD_GAME_PLACEMENT_REWARDED, rewardedPlacementRuntimes)
        isInitialized = true
    }

    fun isAnyAdAvailable(isUserTriggered: Boolean): Boolean {
        Logger.d("MultiMediation:", "rewardedController: loadedAdUnits:" + getSortedAdUnitNames())
        // The ranked list is built a second time here rather than reusing the one logged above.
        if (getSortedAdUnitNames().isNotEmpty()) {
            xPromoAdsEligibility = false
            return true
        }

        return (xPromoAdsEligibility && AdmonMediation.instance.getAdmonConfig().canShowXPromoAds())
    }

    fun isFeatureEnabled(): Boolean {
        return rewardedVideoPlacement.isFeatureEnabled()
    }

    fun onAdDisplayFailed(adUnitName: String, error: String) {
        Logger.d("MultiMediation:", "rewardedController: onAdDisplayFailed received for $adUnitName")
        AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayFailed(error)

    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d("MultiMediation:", "rewardedController: onAdDisplayed received for $adUnitName")
        setVideoStartTime()

        val admon = AdmonMediation.instance
        admon.featureListeners?.rvAfterRewardData(admon.featureController.grantApprovedData.toString())

        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("RV")
        AdmonMediation.instance.mediationListeners?.onRewardedVideoAdDisplayed()
    }

    fun onAdHidden(adUnitName: String) {
        // An unknown unit name returns silently: no reward check, no listener call, and
        // timeSinceLastRV is left unchanged.
        val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName) ?: return
        // Interstitial-type units shown in this rewarded placement report the reward to the
        // decision maker before the duration check runs.
        if (adUnit.mediationAdType == MediationConstants.AD_TYPE_INTERSTITIAL) {
            decisionMaker.onUserRewarded(adUnitName)
        }
        checkAndGrantReward(adUnit)
        Logger.d("MultiMediation:", "rewardedController: onAdHidden: $adUnitName")
        AdmonMediation.instance.applicationData.timeSinceLastRV = 0L
    }

    fun setVideoSeenCompletely(status: Boolean) {
        videoSeenCompletely = status
    }

    //show any ad
    suspend fun showAnyAdAvailable(): Boolean {
        val normalAdUnits = getSortedAdUnitNames()
        // This is the only path that returns false: it is taken when no unit is loaded.
        if (normalAdUnits.isEmpty()) return false

        var showStatus = false

        val admobDefaultLoadedAdUnits = decisionMaker.rewardedModel.getAdmobDefaultLoadedAdUnits()
        Logger.d("MultiMediation:", "rewardedController: admobDefaultAdUnits:$admobDefaultLoadedAdUnits")
        var highestLoadedAdCpm = 0.0
        var epsilon = 0.0

        if (admobDefaultLoadedAdUnits.isNotEmpty()) {
            val historicCpm = decisionMaker.rewardedModel.getAvgHistoricCpm()
            val adRequestDelay = decisionMaker.rewardedAdTypeController.admobDefaultShowMultiplier
            val highestLoadedAdUnit = decisionMaker.getAdUnitForAdUnitName(normalAdUnits[0])
            if (highestLoadedAdUnit != null) {
                highestLoadedAdCpm = highestLoadedAdUnit.cpm
            }
            // The threshold is the historic average cpm scaled by the multiplier. For example, an
            // average of 2.0 and a multiplier of 1.5 give 3.0. If the best normal unit is at 2.5,
            // the default units are tried first.
            epsilon = historicCpm * adRequestDelay
            Logger.d("MultiMediation:", "rewardedController: historicAvg:$historicCpm, defaultShowMultiplier:$adRequestDelay, highestLoadedAdCpm: $highestLoadedAdCpm")
            if (epsilon >= highestLoadedAdCpm) {
                for (index in admobDefaultLoadedAdUnits.indices) {
                    val defaultAdUnitName = admobDefaultLoadedAdUnits[index]

                    Logger.d("MultiMediation:", "rewardedController: sending showCall default: $defaultAdUnitName")
                    // Each default unit falls back to the default units after it, then to the
                    // normal units, with its own name removed.
                    val fallbackAdUnits = (admobDefaultLoadedAdUnits.drop(index + 1) + normalAdUnits).filter { value -> value != defaultAdUnitName }

                    showStatus = MultiMediationDecisionMaker.getInstance().checkAndShowAd(defaultAdUnitName, MediationConstants.AD_GAME_PLACEMENT_REWARDED, fallbackAdUnits)
                    if (showStatus) {
                        break
                    }
                }
            }

        }

        if (!showStatus) {
            val decisionMaker = MultiMediationDecisionMaker.getInstance()
            // Default units are ranked at epsilon. Because plus lets later entries win, a name
            // that appears in both lists takes epsilon instead of its own cpm.
            val cpmMap = normalAdUnits
                           .associate { adUnitName -> adUnitName to (decisionMaker.getAdUnitForAdUnitName(adUnitName)?.cpm ?: 0.0) }
                    .plus(admobDefaultLoadedAdUnits
                                  .associate { adUnitName -> adUnitName to epsilon })
            val normalAdUnitsSet = normalAdUnits.toSet()
            // Default units already in the normal list are removed here so that they do not appear
            // twice in a fallback list.
            val admobDefaultLoadedAdUnitsForSorting  = admobDefaultLoadedAdUnits.filter { !normalAdUnitsSet.contains(it) }
            //final normal ad cpm call
            Logger.d("MultiMediation:", "rewardedController: sending showCall: $normalAdUnits")
            for (index in normalAdUnits.indices) {
                val adUnitName = normalAdUnits[index]

                Logger.d("MultiMediation:", "rewardedController: sending showCall Normal: $adUnitName")
                // The fallbacks are the later normal units plus the extra default units, ordered
                // by cpm. For example, normal [C 3.0, A 2.0] and default D at epsilon 2.5 give C
                // the fallbacks [D, A].
                val fallbackAdUnits = (normalAdUnits.drop(index + 1) + admobDefaultLoadedAdUnitsForSorting).sortedByDescending { cpmMap[it] }.filter { value -> value != adUnitName }

                showStatus = MultiMediationDecisionMaker.getInstance().checkAndShowAd(adUnitName, MediationConstants.AD_GAME_PLACEMENT_REWARDED, fallbackAdUnits)
                if (showStatus) {
                    break
                }
            }
        }



        Logger.d("MultiMediation:", "rewardedController: showStatus: $showStatus")
        // When every show call fails, a cross-promo ad is requested and true is still returned.
        if (showStatus.not()) {
            AdmonMediation.instance.mediationListeners?.showXPromoAd()
            return true
        }
        return showStatus
    }

}
