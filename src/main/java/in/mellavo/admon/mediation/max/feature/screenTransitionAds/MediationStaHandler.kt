/*
 * Decides whether a screen-transition ad can be shown, and shows the best loaded candidate.
 * Candidate names form a colon-joined string that starts with APP_OPEN; when the compare switch is
 * on, it also holds interstitial type names and RV_BACKFILL. showAnyAdAvailable filters these
 * names by whether an app-open unit is loaded, ranks them by weighted revenue, and shows them at
 * once or after an ad-break screen delay. getCpmComparisonMultiplier applies the same weighting to
 * a single unit. Config and ad units come from AdmonMediation.instance, and the controller chain
 * there must be non-null or the `!!` calls throw.
 */
package `in`.mellavo.admon.mediation.max.feature.screenTransitionAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.util.Arrays
import `in`.mellavo.admon.constants.MediationConstants

/**
 * The only state it holds is the ad-break flag; every other value is read fresh from the feature
 * controller on each access.
 */
class MediationStaHandler {

    /**
     * Set true only when the ad-break screen is requested. It is cleared after the show call runs
     * (delayed or immediate) or when scheduling reports an error.
     */
    private var adBreakScreenVisibleForSta = false

    fun isAdBreakScreenVisibleForSta(): Boolean = adBreakScreenVisibleForSta

    /**
     * True only when the feature is eligible and at least one candidate name maps to a unit that
     * exists and is loaded.
     */
    val isAnyAdAvailable: Boolean
        get() {
            if (!AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility) {
                return false
            }
            return isAnyAdUnitAvailable(eligibleAdUnitNames)
        }

    /**
     * Recomputed on each read, so the candidate list follows the current switch and the units the
     * controller now has.
     */
    private val eligibleAdUnitNames: String
        get() {
            if (!AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility) {
                return ""
            }
            return appendScreenTransitionAdUnitNames("APP_OPEN")
        }

    /**
     * showAnyAdAvailable uses these only when there are exactly two entries;
     * getCpmComparisonMultiplier accepts two or more.
     */
    private val itCompareMultipliers: DoubleArray
        get() = AdmonMediation.instance.featureController.screenTransitionAds.getItCompareMultipliers()

    private val itCompareSwitch: Boolean
        get() = AdmonMediation.instance.featureController.screenTransitionAds.getItAdsEligibility()

    /**
     * With the switch on, type names A and B, and an RV_BACKFILL unit present, "APP_OPEN" becomes
     * "APP_OPEN:A:B:RV_BACKFILL". With the switch off it stays "APP_OPEN".
     */
    private fun appendScreenTransitionAdUnitNames(colonSeparatedAdUnitNames: String): String {
        var adUnitNames = colonSeparatedAdUnitNames
        if (itCompareSwitch) {
            val maxController = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!
            val adTypeNames = maxController.getInterstitialAdTypeNames()
            for (adType in adTypeNames) {
                // Type names that fail isValidString are skipped, so they add no empty segments.
                if (MediationUtil.isValidString(adType)) {
                    adUnitNames += ":$adType"
                }
            }
            // The check is only that a unit with this name exists; it need not be loaded.
            if (AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName("RV_BACKFILL") != null) {
                return "$adUnitNames:RV_BACKFILL"
            }
        }
        return adUnitNames
    }

    /**
     * Returns at the first loaded unit. Names with no matching unit, or with an unloaded one, are
     * passed over.
     */
    private fun isAnyAdUnitAvailable(adUnitNames: String): Boolean {
        if (MediationUtil.isValidString(adUnitNames)) {
            val adUnitNameList = adUnitNames.split(":")
            for (adUnitName in adUnitNameList) {
                val maxController = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!
                val maxAdUnit = maxController.getAdUnitForName(adUnitName)
                if (maxAdUnit != null && maxAdUnit.loaded) {
                    return true
                }
            }
        }
        return false
    }

    // Ranks the eligible ad units by (weighted) CPM and shows the best one, optionally after an ad break screen.
    suspend fun showAnyAdAvailable(): Boolean {
        if (!AdmonMediation.instance.featureController.screenTransitionAds.featureEligibility) {
            return false
        }
        if (!isAnyAdAvailable) {
            return false
        }
        // Splitting the same string the availability check used keeps both steps on one candidate
        // set.
        val adUnitDataList =
            eligibleAdUnitNames.split(":").toTypedArray()

        val multipliers = itCompareMultipliers
        val multiplier1: Double
        val multiplier2: Double

        // Any other size falls back to 1.0 for both. This means no interstitial weighting, and the
        // threshold becomes the plain historical average.
        if (multipliers.size == 2) {
            multiplier1 = multipliers[0]
            multiplier2 = multipliers[1]
        } else {
            val DEFAULT_MULTIPLIER = 1.0
            multiplier1 = DEFAULT_MULTIPLIER
            multiplier2 = DEFAULT_MULTIPLIER
        }

        // Picks the branch: with an app-open unit loaded, interstitials compete against it;
        // otherwise they must beat the historical average.
        val appOpenAvailable =
            AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.numberOfAppOpenAdUnitsLoaded() > 0
        val adUnitData: MutableList<String> = adUnitDataList.toMutableList()

        if (appOpenAvailable) {
            // A non-positive multiplier1 drops every name containing "interstitial" (any case) and
            // RV_BACKFILL, so only app-open candidates remain.
            if (multiplier1 <= 0) {
                adUnitData.removeAll { it.lowercase().contains("INTERSTITIAL".lowercase()) || it == "RV_BACKFILL" }
                Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: app open available, removed all it placements since multiplier1 is 0 $adUnitData")
            }
            if (adUnitData.isEmpty()) {
                Logger.w("Feature:", "sta: showAnyPlacementAvailableNative: app open available, but adUnitData is empty $adUnitData")
                return false
            }
        } else {
            val ImpressionCondition = 7
            val GamePlacementCondition = -1
            // The average comes back in the same units as unit revenue, because it is compared
            // directly against each unit's revenue below.
            val avgOfLast25ImpressionOfSta = AdmonMediation.instance.featureController.historicalClient.getAvgRevenue(-1, ImpressionCondition, GamePlacementCondition, 0, 25, 1)
            Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: app open not available, avgOfLast25ImpressionOfSta - multiplier2: $avgOfLast25ImpressionOfSta - $multiplier2")

            val iterator = adUnitData.iterator()
            while (iterator.hasNext()) {
                val adUnitName = iterator.next()
                val currentAdUnitCpm = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(adUnitName)?.revenue ?: 0.0
                Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: current adUnit cpm $adUnitName $currentAdUnitCpm")
                // APP_OPEN names are always dropped here, since none is loaded. Other names
                // survive only if their revenue is strictly above avg × multiplier2. For avg 0.002
                // and multiplier2 1.5 the threshold is 0.003: a unit at 0.003 is removed and one
                // at 0.004 is kept. A missing unit counts as 0.0.
                if (adUnitName.lowercase().contains("APP_OPEN".lowercase()) || currentAdUnitCpm <= avgOfLast25ImpressionOfSta * multiplier2) {
                    iterator.remove()
                }
            }
            Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: updated adUnits data post comparison with avg $adUnitData")
            if (adUnitData.isEmpty()) {
                Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: none of the adUnit is available because of avg * multiplier2 is greater than or equal to all adUnits cpm ${avgOfLast25ImpressionOfSta * multiplier2}")
                val itAdUnits =
                    AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getInterstitialAdTypeNames().joinToString("@") + "@RV_BACKFILL"
                val itAdUnitsList = itAdUnits.split("@")
                val stringBuilder = StringBuilder()
                for (itAdUnit in itAdUnitsList) {
                    val currentAdUnitCpm = (AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(itAdUnit)?.revenue ?: 0.0) * 1000
                    stringBuilder.append(MediationUtil.formatStringDouble(currentAdUnitCpm, "%.2f"))
                    stringBuilder.append("@")
                }

                // Remove the trailing "@" from the string
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.deleteCharAt(stringBuilder.length - 1)
                }

                AdmonMediation.instance.mediation.trackAd("screen_transition", "multiplier2_fail_condition", "", "${multiplier2}@${avgOfLast25ImpressionOfSta * 1000}", stringBuilder.toString(), "")

                return false
            }
        }

        val sortedAdUnitNames = adUnitData.toTypedArray()
        // Weighting applies only when the switch is on and an app-open unit is loaded. Otherwise
        // the ranking is by raw revenue.
        val multiplier1Used = if (itCompareSwitch && appOpenAvailable) multiplier1 else 1.0
        Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: multiplier1 value used for comparison $multiplier1Used")

        // Sort by weighted CPM, highest first
        Arrays.sort(sortedAdUnitNames) { s1, s2 ->
            val revenue1 = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(s1)?.revenue ?: 0.0
            val revenue2 = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(s2)?.revenue ?: 0.0
            // For an interstitial at 0.004 with multiplier1 0.5 against APP_OPEN at 0.003, the
            // weighted values are 0.002 and 0.003, so APP_OPEN ranks first. Comparing cpm2 to cpm1
            // gives descending order.
            val cpmValue1 = if (s1.lowercase().contains("INTERSTITIAL".lowercase()) || s1 == "RV_BACKFILL") revenue1 * multiplier1Used else revenue1
            val cpmValue2 = if (s2.lowercase().contains("INTERSTITIAL".lowercase()) || s2 == "RV_BACKFILL") revenue2 * multiplier1Used else revenue2
            java.lang.Double.compare(cpmValue2, cpmValue1)
        }

        // These weighted values are built only for the log line below; the show call receives just
        // the sorted names.
        val adUnitCpmList = ArrayList<String>()
        for (adUnitName in sortedAdUnitNames) {
            var cpm = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!.getAdUnitForName(adUnitName)?.revenue ?: 0.0
            if (adUnitName.lowercase().contains("INTERSTITIAL".lowercase()) || adUnitName == "RV_BACKFILL") {
                cpm *= multiplier1Used
            }
            adUnitCpmList.add(cpm.toString())
        }

        Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: final adUnitNames: ${sortedAdUnitNames.contentToString()}")
        Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: final adUnitCPMs: $adUnitCpmList")

        val screenTransitionAds = AdmonMediation.instance.featureController.screenTransitionAds
        val splashScreenSwitch = screenTransitionAds.getSplashScreenSwitch()
        val rewardFlowSwitch = screenTransitionAds.getRewardFlowSwitch()
        val rewardValue = screenTransitionAds.getRewardValue()
        var timeToShowAd = screenTransitionAds.getShowCallDelayVal()

        Logger.d("Feature:", "sta: showAnyPlacementAvailableNative: splashScreenSwitch: $splashScreenSwitch, rewardFlow: $rewardFlowSwitch, rewardValue: $rewardValue, showCallDelay: $timeToShowAd")
        // The ad-break screen needs all three conditions. Otherwise the delay is forced to 0, so
        // the ad shows at once even if a delay is configured.
        if (rewardFlowSwitch && splashScreenSwitch && rewardValue > 0) {
            adBreakScreenVisibleForSta = true
            AdmonMediation.instance.featureListeners?.showScreenTransitionAdBreakScreen(
                timeToShowAd,
                rewardValue,
                "SCREEN_TRANSITION"
            )
        } else {
            timeToShowAd = 0
        }

        // The delay is multiplied by 1000L before scheduling, so 3 becomes 3000. This path returns
        // true before the show happens, and the later show result is discarded.
        if (timeToShowAd > 0) {
            ExecutorUtil.scheduleTask({
                AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!
                    .showAnyStaAvailable(sortedAdUnitNames)
                adBreakScreenVisibleForSta = false
            }, (timeToShowAd * 1000L), { e ->
                adBreakScreenVisibleForSta = false
                Logger.e("Feature:", "sta, error while scheduling show call", e)
            })
            return true
        }

        // The immediate path returns whatever the controller reports for the sorted list.
        val shown = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!
            .showAnyStaAvailable(sortedAdUnitNames)
        adBreakScreenVisibleForSta = false
        return shown
    }

    /**
     * Returns multipliers[0] only for a screen-transition placement whose name contains
     * "interstitial" or equals RV_BACKFILL. It also needs two or more multipliers, the switch on,
     * and an app-open unit loaded. Every other case gets 1.0.
     */
    fun getCpmComparisonMultiplier(adUnit: AdUnit): Double {
        if (adUnit.gamePlacement == MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION) {
            val adUnitName = adUnit.name
            if (adUnitName.lowercase().contains("INTERSTITIAL".lowercase()) || adUnitName == "RV_BACKFILL") {
                val multipliers = itCompareMultipliers
                if (multipliers.size >= 2 && itCompareSwitch) {
                    val maxController = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!
                    if (maxController.numberOfAppOpenAdUnitsLoaded() > 0) {
                        return multipliers[0]
                    }
                }
            }
        }
        return 1.0
    }
}
