/*
 * Decides whether, and in which order, loaded ad units are shown for the screen-transition
 * placement, and forwards that placement's display and hide events to the SDK listeners.
 * initialize must succeed before the placement controller can supply ad units. isAnyAdAvailable
 * and showAnyAdAvailable read the placement's eligible units and keep the loaded ones, sorted by
 * CPM. showAnyAdAvailable then filters that list by app-open availability or by a recent average
 * CPM, reorders it with weighted CPMs, and passes it to showFirstAvailable. The
 * adBreakScreenVisibleForSta flag is shared between showAnyAdAvailable and the delayed show task.
 */
package `in`.mellavo.admon.multiMediation.placementController.screenTransitionController

import kotlinx.coroutines.CompletableDeferred
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.multiMediation.showAnyAdAvailableJob
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.multiMediation.MultiMediationDecisionMaker
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class ScreenTransitionController(private val decisionMaker: MultiMediationDecisionMaker) {

    /**
     * Set only after a successful placement init, so a call made while the feature is ineligible
     * leaves it false and a later call can retry.
     */
    private var isInitialized = false
    /**
     * Becomes true when the break screen is requested, and is cleared after the scheduled show
     * runs or when the scheduler reports an error.
     */
    private var adBreakScreenVisibleForSta: Boolean = false

    private val screenTransitionPlacement = PlacementController()

    fun isAdBreakScreenVisibleForSta(): Boolean {
        return adBreakScreenVisibleForSta
    }

    fun isFeatureEnabled(): Boolean {
        return screenTransitionPlacement.isFeatureEnabled()
    }

    suspend fun initialize() {
        if (isInitialized) return
        if (!AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility) {
            Logger.d(
                "MultiMediation:",
                "staController: STA feature not eligible, skip init")
            return
        }

        // The placement number 7 matches the one passed to checkAndShowAd in showFirstAvailable.
        screenTransitionPlacement.initialize(
            7,
            ScreenTransitionPlacementRuntime()
        )
        isInitialized = true
    }

    private fun numberOfAppOpenAdUnitsLoaded(): Int {
        return decisionMaker.appOpenModel.getNumberOfLoadedAdUnits()
    }

    /**
     * Re-read from the feature controller on every access; showAnyAdAvailable copies it into a
     * local so one call sees consistent values.
     */
    private val itCompareMultipliers: DoubleArray
        get() = AdmonMediation.instance.featureController.screenTransitionAds.getItCompareMultipliers()

    private val itCompareSwitch: Boolean
        get() = AdmonMediation.instance.featureController.screenTransitionAds.getItAdsEligibility()

    suspend fun checkAndDestroyAdUnits() {
        screenTransitionPlacement.checkAndReload()
    }

    fun getPlacementDestroyEligibility(adUnit: AdUnit): Boolean {
        return screenTransitionPlacement.canDestroyAdForPlacement(adUnit)
    }

    /**
     * Only INTERSTITIAL (any case) or RV_BACKFILL units on the screen-transition placement get a
     * multiplier other than 1.0. Unlike showAnyAdAvailable, which needs exactly two values, this
     * accepts two or more. Example: multipliers [0.8, 1.2], the switch on and one app-open unit
     * loaded give 0.8.
     */
    fun getCpmComparisonMultiplier(adUnit: AdUnit): Double {
        if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION &&
            (adUnit.name.equals("INTERSTITIAL", true) || adUnit.name == "RV_BACKFILL")) {
            val multipliers: DoubleArray = itCompareMultipliers
            return if (multipliers.size >= 2 && itCompareSwitch && numberOfAppOpenAdUnitsLoaded() > 0) {
                multipliers[0]
            } else {
                1.0
            }
        }
        return 1.0
    }

    fun onAdDisplayed(adUnitName: String) {
        Logger.d(
            "MultiMediation:",
            "staController: onAdDisplayed received for $adUnitName")
        AdmonMediation.instance.mediation.mediationData.setScreenAfterAppPause("screen_transition")
        AdmonMediation.instance.featureController.screenTransitionAds.onAdDisplayed()
        AdmonMediation.instance.mediationListeners?.onScreenTransitionAdDisplayed()
    }

    fun onAdHidden(adUnitName: String) {
        // Resets the time-since-last-ad counter when the ad closes, whatever the reward outcome.
        AdmonMediation.instance.applicationData.timeSinceLastSTA = 0
        val screenTransitionAds = AdmonMediation.instance.featureController.screenTransitionAds
        val rewardEligible: Boolean = screenTransitionAds.featureEligibility &&
                screenTransitionAds.getRewardFlowSwitch() && screenTransitionAds.getRewardValue() > 0
        // The listener gets the configured reward only when eligibility, the reward flow switch
        // and a positive value all hold, otherwise 0.
        val rewardValue: Int = if (rewardEligible) screenTransitionAds.getRewardValue() else 0
        AdmonMediation.instance.mediationListeners?.onScreenTransitionAdHidden(rewardValue)
    }

    fun isAnyAdAvailable(): Boolean {
        // True only when at least one eligible unit is both found and loaded.
        if (!isFeatureEnabled()) return false
        val eligibleAdUnits: MutableList<String> = getSortedAdUnitNames()
        Logger.d(
            "MultiMediation:",
            "staController: loadedAdUnits:$eligibleAdUnits"
        )
        return eligibleAdUnits.isNotEmpty()
    }

    /**
     * Shows an ad for placement 7 if one is available and completes the deferred with the result
     * (false on an error), so MultiMediationDecisionMaker.showAnyAdAvailable returns.
     */
    suspend fun showScreenTransitionAdIfAvailable(future: CompletableDeferred<Boolean>) {
        decisionMaker.showAnyAdAvailableJob(MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION, future)
    }

    /**
     * Returns true if an ad was shown or a delayed show was scheduled; in the delayed case the
     * actual show result is never reported back.
     */
    suspend fun showAnyAdAvailable(): Boolean {
        if (!isFeatureEnabled() || !isAnyAdAvailable()) return false
        val multiMediationDecisionMaker: MultiMediationDecisionMaker =
            MultiMediationDecisionMaker.instance
        val multipliers = itCompareMultipliers
        val multiplier1: Double
        val multiplier2: Double
        // Any other array length makes both multipliers neutral.
        if (multipliers.size == 2) {
            multiplier1 = multipliers[0]
            multiplier2 = multipliers[1]
        } else {
            // Default values if array size is not 2
            multiplier1 = 1.0
            multiplier2 = 1.0
        }
        // Picks the branch: a loaded app-open unit makes backfill units compete through
        // multiplier1; otherwise every unit must beat the recent average CPM.
        val shouldRemoveBackfillADs = numberOfAppOpenAdUnitsLoaded() > 0
        val adUnitData = getSortedAdUnitNames()
        if (shouldRemoveBackfillADs) {
            // If app open ad is available removing all interstitial and rewarded backfill ads if multiplier1 <=0
            if (multiplier1 <= 0) {
                adUnitData.removeAll { it.equals("INTERSTITIAL", true) || it == "RV_BACKFILL" }
                Logger.d(
                    "MultiMediation:",
                    "staController: app open available, removed all IT placements since multiplier1 <= 0 $adUnitData"
                )
             }
            // Reached when multiplier1 removed every unit, or when nothing was loaded by the time
            // the list was rebuilt.
            if (adUnitData.isEmpty()) {
                Logger.w(
                    "MultiMediation:",
                    "staController: app open available, but adUnitData is empty $adUnitData"
                )
                return false
            }
        } else {
            val libraryClient = AdmonMediation.instance.featureController.historicalClient
            // The resulting average is compared directly against each unit's cpm below; the
            // tracking call scales both by 1000.
            val avgCpmOfLast25Impressions: Double = libraryClient.getAvgRevenue(
                -1,
                7,
                -1,
                0,
                25,
                1
            )
            Logger.d(
                "MultiMediation:",
            "staController: app open not available, avg25 - multiplier2: " + avgCpmOfLast25Impressions + " - " + multiplier2
            )
            // An explicit iterator allows removal during the loop. Example: avg 0.002 and
            // multiplier2 1.5 give a threshold of 0.003; a unit at 0.003 is dropped (<=) and one
            // at 0.0031 stays.
            val iterator = adUnitData.iterator()
            while (iterator.hasNext()) {
                val name: String = iterator.next()
                // APP_OPEN is always removed; other ad units stay only if their CPM beats avg * multiplier2
                val adUnit: AdUnit? = multiMediationDecisionMaker.getAdUnitForAdUnitName(name)
                // A missing unit or null CPM counts as 0.0, so it is dropped whenever the
                // threshold is zero or more.
                val cpmValue: Double = if (adUnit?.cpm != null) adUnit.cpm ?: 0.0 else 0.0
                if (name.equals("APP_OPEN", true) ||
                    (cpmValue <= avgCpmOfLast25Impressions * multiplier2)
                ) {
                    iterator.remove()
                }
            }
            Logger.d(
                "MultiMediation:",
                "staController: updated adUnits post avg comparison " + adUnitData
            )
            if (adUnitData.isEmpty()) {
                Logger.d(
                    "MultiMediation:",
                    "staController: none available, avg*multiplier2 >= all adUnit CPMs " + avgCpmOfLast25Impressions * multiplier2
                )
                // The failure is tracked before returning so the rejected CPMs are recorded.
                fireMultiplier2FailTracking(multiplier2, avgCpmOfLast25Impressions)
                return false
            }
        }

        // multiplier1 only reweights backfill units when the switch is on and an app-open unit is
        // loaded; otherwise 1.0 keeps the raw CPM order.
        val itAsStaMultiplier: Double = if (itCompareSwitch && shouldRemoveBackfillADs)
            multiplier1
            else 1.0

        // Orders by CPM descending, interstitial and rewarded backfill CPMs weighted by itAsStaMultiplier
        val compareByWeightedCpm: (String, String) -> Int = { adUnitName1, adUnitName2 ->
            val adUnitData1: AdUnit? = multiMediationDecisionMaker.getAdUnitForAdUnitName(adUnitName1)
            val cpm1 = adUnitData1?.cpm ?: 0.0
            val adUnitData2: AdUnit? = multiMediationDecisionMaker.getAdUnitForAdUnitName(adUnitName2)
            val cpm2 = adUnitData2?.cpm ?: 0.0
            val score1 = if (adUnitName1.equals("INTERSTITIAL", true) || adUnitName1 == "RV_BACKFILL") cpm1 * itAsStaMultiplier else cpm1
            val score2 = if (adUnitName2.equals("INTERSTITIAL", true) || adUnitName2 == "RV_BACKFILL") cpm2 * itAsStaMultiplier else cpm2
            score2.compareTo(score1)
        }
        // The sort is stable, so equal scores keep the CPM-descending order from
        // getSortedAdUnitNames.
        adUnitData.sortWith { adUnitName1, adUnitName2 -> compareByWeightedCpm(adUnitName1, adUnitName2) }
        // This is the same list object, exposed read-only for the delayed task.
        val localAdUnitData: List<String> = adUnitData
        Logger.d(
            "MultiMediation:",
            "staController: final ordered adUnits: " + adUnitData + " (itAsStaMultiplier=" + itAsStaMultiplier + ")"
        )
        val screenTransitionAds = AdmonMediation.instance.featureController.screenTransitionAds
        val splashScreenEligible: Boolean = screenTransitionAds.getSplashScreenSwitch()
        val rewardFlowSwitch: Boolean = screenTransitionAds.getRewardFlowSwitch()
        val rewardValue: Int = screenTransitionAds.getRewardValue()
        var showCallDelay: Int = screenTransitionAds.getShowCallDelayVal()
        // The break screen appears only with the reward flow on, the splash switch on and a
        // positive reward; otherwise the delay is forced to 0 and the show happens at once.
        if (rewardFlowSwitch && splashScreenEligible && rewardValue > 0) {
            adBreakScreenVisibleForSta = true
            AdmonMediation.instance.featureListeners?.showScreenTransitionAdBreakScreen(showCallDelay, rewardValue, "SCREEN_TRANSITION")
        } else {
            showCallDelay = 0
        }
        if (showCallDelay > 0) {
            // The delay is in seconds, converted to milliseconds for the scheduler.
            ExecutorUtil.scheduleTask({
                showFirstAvailable(localAdUnitData)
                adBreakScreenVisibleForSta = false
            }, showCallDelay * 1000L, { error ->
                adBreakScreenVisibleForSta = false
                Logger.e("MultiMediation:", "staController: error while scheduling show call", error)
            })
            return true
        }
        return showFirstAvailable(adUnitData)
    }

    /**
     * Tries units in order and stops at the first success. Example: for [A, B, C], A is tried with
     * fallbacks [B, C]; if that fails, B is tried with [C].
     */
    private fun showFirstAvailable(adUnitData: List<String>): Boolean {
        val multiMediationDecisionMaker: MultiMediationDecisionMaker =
            MultiMediationDecisionMaker.instance
        var index = 0
        while (index < adUnitData.size) {
            val name: String = adUnitData[index]
            val adUnit: AdUnit? = multiMediationDecisionMaker.getAdUnitForAdUnitName(name)
            if (adUnit != null) {
                // Each unit is stamped with the placement and its show multiplier before the show
                // attempt.
                adUnit.setGamePlacement(MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION)
                adUnit.setShowMultiplier(getCpmComparisonMultiplier(adUnit))
            }
            // Pass the remaining ad units, without the current one, as fallbacks
            if (multiMediationDecisionMaker.checkAndShowAd(
                    name,
                    7,
                    adUnitData.drop(index + 1).filter { it != name }
                )
            ) {
                return true
            }
            index++
        }
        return false
    }

    fun getSortedAdUnitNames(): MutableList<String> {
        val multiMediationDecisionMaker: MultiMediationDecisionMaker =
            MultiMediationDecisionMaker.instance
        val eligibleAdUnits = getEligibleAdUnits()
        val loadedAdUnits: MutableList<Pair<String, AdUnit>> = mutableListOf()
        for (name in eligibleAdUnits) {
            val adUnit: AdUnit? = multiMediationDecisionMaker.getAdUnitForAdUnitName(name)
            // Names with no unit, or with an unloaded unit, are skipped.
            val pair = adUnit?.takeIf { it.loaded }?.let { name to it }
            if (pair != null) loadedAdUnits.add(pair)
        }
        // The sort is stable and descending; Kotlin's comparison treats null CPMs as smallest, so
        // they end up last.
        val sortedPairs = loadedAdUnits.sortedByDescending { it.second.cpm }
        val result = mutableListOf<String>()
        sortedPairs.forEach { result.add(it.first) }
        return result
    }

    fun getEligibleAdUnits(): MutableList<String> {
        // Returns a new list, so callers can remove entries without changing the placement's own
        // list.
        return screenTransitionPlacement.getAdUnitsToShow().toMutableList()
    }

    private fun fireMultiplier2FailTracking(
        multiplier2: Double,
        avgCpmOfLast25Impressions: Double
    ) {
        val multiMediationDecisionMaker: MultiMediationDecisionMaker =
            MultiMediationDecisionMaker.instance
        val binderLine = StringBuilder()
        val eligibleAdUnits = getEligibleAdUnits()
        for (adUnitName in eligibleAdUnits) {
            if (adUnitName.equals("INTERSTITIAL", true) || adUnitName == "RV_BACKFILL") {
                val adUnit: AdUnit? = multiMediationDecisionMaker.getAdUnitForAdUnitName(adUnitName)
                val cpm: Double = adUnit?.cpm?.let { it * 1000 } ?: 0.0
                binderLine.append(MediationUtil.formatStringDouble(cpm, "%.2f"))
                                        .append("@")
            }
        }
        if (binderLine.isNotEmpty()) {
            // Drops the trailing '@' added after the last value.
            binderLine.deleteCharAt(binderLine.length - 1)
        }
        AdmonMediation.instance.mediation.trackAd(
            "screen_transition",
            "multiplier2_fail_condition",
            "",
            "$multiplier2@${avgCpmOfLast25Impressions * 1000}",
            binderLine.toString(),
            ""
        )
    }
}
