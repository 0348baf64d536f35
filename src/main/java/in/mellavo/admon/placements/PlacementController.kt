/*
 * Decides, per ad placement, which ad types and ad units may fill it, and keeps that decision for
 * the mediation layer. initialize takes a placement type and a PlacementRuntime and loads the
 * runtime. It then runs a placement-wide runtime-id check, followed by each sub-feature's list of
 * checks (calendar-day gaps, a 14-day impressions-per-DAU test, a cohort-bucket multiplier), and
 * reports every outcome to FeatureHealth. The results go into three collections that are cleared
 * and rebuilt together: sub-feature flags, extra ad types to show, and cross ad type multipliers.
 * getAdUnitsToShow, canDestroyAdForPlacement and the cross-ad-type getters answer from that state,
 * and checkAndReload uses it to reload the cheapest loaded ad unit under a mutex shared by every
 * instance.
 */
package `in`.mellavo.admon.placements

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.EligibilityCheckResult
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex

class PlacementController {
    private val TAG = "PlacementController"
    /**
     * Built once in initialize from placementType and the multi-mediation flag, so it does not
     * follow later changes to that flag.
     */
    private var logPrefix = ""

    /**
     * Stays -1 when initialize has not run or has rejected the given type.
     */
    private var placementType: Int = -1 // Default to invalid type
    /**
     * Reading this before initialize assigns it throws UninitializedPropertyAccessException. The
     * public methods that reach it check isFeatureEnabled first, and that flag can only become
     * true after the assignment.
     */
    private lateinit var runtime: PlacementRuntime 

    // Sub-feature eligibility flags
    var isFeatureEnabled = false
        /**
         * The getter gets its own JVM name because the class also declares fun isFeatureEnabled(),
         * whose JVM signature would otherwise clash with this property's getter.
         */
        @JvmName("isFeatureEnabledValue") get
        private set
    /**
     * Holds a flag only for sub-features in the current placement's check map;
     * getCrossAdTypeEligibility reads a missing key as false.
     */
    private var subFeatureEligibility = mutableMapOf<SubFeatures, Boolean>()
    /**
     * Ad type strings of the eligible sub-features, in check-map order; getAdUnitsToShow appends
     * their ad units after those of the placement's own default ad type.
     */
    private var adTypesToShow: MutableList<String> = mutableListOf()
    // Cross ad type multipliers
    private var crossAdTypeMultiplier: MutableMap<Int, Double> = mutableMapOf()

    companion object {
        // Shared by all placements so reloads never run concurrently
        private val reloadLock = Mutex()
    }

    /**
     * logValue appears in log lines and, uppercased, forms the suffix of each sub-feature's
     * FeatureHealth name.
     */
    enum class SubFeatures(val logValue: String) {
        IT_DISPLAY_ELIGIBILITY("itDisplayEligibility"),
        RV_DISPLAY_ELIGIBILITY("rvDisplayEligibility"),
        VI_DISPLAY_ELIGIBILITY("viDisplayEligibility"),
        AO_DISPLAY_ELIGIBILITY("aoDisplayEligibility"),
        CROSS_AD_TYPE_MULTIPLIERS("crossAdTypeMultipliers")
    }

    /**
     * A sub-feature evaluator given a check it does not handle returns a failed result with reason
     * "Wrong eligibility" and the check name as value.
     */
    enum class EligibilityChecks {
        CALENDAR_DAY, // Common for all

        IMPS_DAU, // Specific to RV
        SHOW_MULTIPLIERS // Specific to CrossAdTypeMultipliers
    }

    /**
     * Built lazily on first read, which happens in updateSubFeaturesEligibility after initialize
     * has set placementType. The map is then cached, so a later initialize with another type keeps
     * the first placement's checks.
     */
    private val placementCheckConfig: Map<SubFeatures, List<EligibilityChecks>> by lazy {
        when (placementType) {
            // Checks in each list run in order and stop at the first failure, so the rewarded
            // impressions test runs only if its calendar-day check passes.
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> mapOf(
                SubFeatures.RV_DISPLAY_ELIGIBILITY to listOf( EligibilityChecks.CALENDAR_DAY, EligibilityChecks.IMPS_DAU),
                SubFeatures.VI_DISPLAY_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY),
                SubFeatures.CROSS_AD_TYPE_MULTIPLIERS to listOf(
                    EligibilityChecks.SHOW_MULTIPLIERS
                )
            )

            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> mapOf(
                SubFeatures.IT_DISPLAY_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY),
                SubFeatures.VI_DISPLAY_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY)
            )

            // Both placement types share one map and so evaluate the same four sub-features.
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION, MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> mapOf(
                SubFeatures.AO_DISPLAY_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY),
                SubFeatures.IT_DISPLAY_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY),
                SubFeatures.VI_DISPLAY_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY),
                SubFeatures.RV_DISPLAY_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY)
            )

            else -> {
                // With an empty map no sub-feature is evaluated, and adTypesToShow stays empty.
                emptyMap()
            }
        }
    }

    /**
     * Rejects unknown placement types before touching any state. If the runtime load fails, it
     * returns after storing the type and runtime, which leaves isFeatureEnabled false so the
     * guarded public methods return their disabled defaults.
     */
    suspend fun initialize(placementType: Int, placementRuntime: PlacementRuntime) {
        val placementName = when (placementType) {
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> "STA"
            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> "APXS"
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> "RV"
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> "IT"
            else -> {
                Logger.d("Mediation:","$TAG: initialize - Wrong placement type: $placementType")
                return
            }
        }
        
        Logger.d("Mediation:","$TAG: initialize - Starting initialization for placement $placementName")
        this.placementType = placementType
        this.runtime = placementRuntime
        Logger.d("Mediation:","$TAG: initialize - Created runtime and delegate for $placementName caching")
        // Must come after the placementType assignment, since getLogPrefix derives the placement
        // name from it.
        logPrefix = getLogPrefix()
        // Load runtime configuration

        if (!loadRuntime()) {
            Logger.w("Mediation:", "$logPrefix Failed to load runtime, returning")
            return
        }
        
        // Update eligibility flags
        updateEligibility()
        Logger.d("Mediation:","$TAG: initialize - Completed initialization for $placementName caching")
    }

    /**
     * Only a negative runtime id fails this placement-wide step. In that case the failure is
     * reported and sub-feature state is left as it was; otherwise the feature is enabled and every
     * sub-feature is evaluated again.
     */
    private suspend fun updateEligibility() {
        Logger.d("Mediation:", "$logPrefix updateEligibility - Starting eligibility update")

        val failedChecks = StringBuilder()
        val failedCheckValues = StringBuilder()
        var isRuntimeIdValid = true
        
        // Check if runtime IDs are valid
        if (runtime.getRuntimeId() < 0) {
            // Reason and value strings use '@' as a terminator, so a single failure reads
            // "runtime_variant@" with, for example, "-1@" as its value.
            failedChecks.append("runtime_variant@")
            failedCheckValues.append(runtime.getRuntimeId())
            failedCheckValues.append("@")
            Logger.w(
                "Mediation:",
                "$logPrefix updateEligibility - Invalid runtime IDs: placement=${runtime.getRuntimeId()}"
            )
            isRuntimeIdValid = false
        }
        
        val featureTag = getFeatureTag()
        
        // The result is reported whether it passed or failed; on success both reason strings are
        // empty.
        FeatureHealth.checkEligibility(
            featureName = featureTag,
            eligibilityStatus = isRuntimeIdValid,
            eligibilityReason = failedChecks.toString(),
            eligibilityReasonValue = failedCheckValues.toString()
        )
        
        if (!isRuntimeIdValid) {
            return
        }
        
        // Set before the sub-feature pass, so the feature counts as enabled even when every
        // sub-feature then fails.
        isFeatureEnabled = true
        Logger.d("Mediation:", "$logPrefix updateEligibility - Feature enabled, updating sub-features")
        updateSubFeaturesEligibility()
        
        Logger.d(
            "Mediation:",
            "$logPrefix updateEligibility - Eligibility update completed: feature=$isFeatureEnabled"
        )
    }

    /**
     * Rebuilds all derived state on each call. Flags, extra ad types and multipliers are cleared
     * first, so results from an earlier evaluation do not mix with new ones.
     */
    private suspend fun updateSubFeaturesEligibility() {

        Logger.d("Mediation:", "$logPrefix updateSubFeaturesEligibility - Starting sub-features eligibility update")
        subFeatureEligibility.clear()
        adTypesToShow.clear()
        crossAdTypeMultiplier.clear()

        // Sub-features run in the check map's insertion order, which is also the order in which
        // their ad types enter adTypesToShow.
        for ((subFeature, checks) in placementCheckConfig) {
            Logger.d("Mediation:", "$logPrefix updateSubFeaturesEligibility - Checking ${subFeature.logValue} eligibility")
            val failedChecks = StringBuilder()
            val failedCheckValues = StringBuilder()
            var isEligible = true
            // The break keeps at most one reason per sub-feature, so the health record names the
            // first check that failed.
            for (check in checks) {
                val checkResult = evaluateSubFeatureEligibility(subFeature, check)
                if (!checkResult.passed) {
                    failedChecks.append("${checkResult.reason}@")
                    failedCheckValues.append(checkResult.reasonValue)
                    failedCheckValues.append("@")
                    isEligible = false
                    break
                }
            }
            // For example, the rewarded sub-feature yields the suffix RVDISPLAYELIGIBILITY, giving
            // the name "PlacementType_<type>_RVDISPLAYELIGIBILITY".
            val identifier = subFeature.logValue.uppercase()
            val featureTag = "${getFeatureTag()}_$identifier"
            FeatureHealth.checkEligibility(
                featureName = featureTag,
                eligibilityStatus = isEligible,
                eligibilityReason = failedChecks.toString(),
                eligibilityReasonValue = failedCheckValues.toString()
            )
            if (!isEligible) {
                Logger.w(
                    "Mediation:",
                    "$logPrefix updateSubFeaturesEligibility - ${subFeature.logValue} not eligible: $failedChecks"
                )
                subFeatureEligibility[subFeature] = false
            } else {
                Logger.d(
                    "Mediation:",
                    "$logPrefix updateSubFeaturesEligibility - ${subFeature.logValue} enabled"
                )
                // Only eligible sub-features add an ad type. The cross ad type multiplier
                // sub-feature adds an empty string, since its mapping has no ad type.
                subFeatureEligibility[subFeature] = true
                adTypesToShow.add(getDefaultAdTypeForEligibility(subFeature))
            }
        }
        Logger.d("Mediation:", "$logPrefix updateSubFeaturesEligibility - Sub-features eligibility update completed: $subFeatureEligibility")
    }

    /**
     * Dispatches on the sub-feature first and lets each evaluator reject the checks it does not
     * support.
     */
    private suspend fun evaluateSubFeatureEligibility(
        subFeature: SubFeatures,
        checkType: EligibilityChecks
    ): EligibilityCheckResult {
        return when (subFeature) {
            SubFeatures.IT_DISPLAY_ELIGIBILITY -> {
                evaluateItDisplayEligibility( checkType)
            }

            SubFeatures.RV_DISPLAY_ELIGIBILITY -> {
                evaluateRvDisplayEligibility( checkType)
            }

            SubFeatures.VI_DISPLAY_ELIGIBILITY -> {
                evaluateViDisplayEligibility( checkType)
            }

            SubFeatures.AO_DISPLAY_ELIGIBILITY -> {
                evaluateAoDisplayEligibility( checkType)
            }

            SubFeatures.CROSS_AD_TYPE_MULTIPLIERS -> {
                evaluateCrossAdTypeMultipliersEligibility(checkType)
            }
        }
    }

    /**
     * The interstitial calendar-day check uses the merged minimum gaps that getMinDiffForAdType
     * returns for key "IT".
     */
    private fun evaluateItDisplayEligibility(
        checkType: EligibilityChecks
    ): EligibilityCheckResult {
        return when (checkType) {
            EligibilityChecks.CALENDAR_DAY -> {
                val minDiff = getMinDiffForAdType("IT")
                FeatureUtil.checkCalendarDay(minDiff)
            }

            else -> EligibilityCheckResult(
                false,
                "Wrong eligibility",
                checkType.toString()
            )
        }
    }

    /**
     * Maps a sub-feature to the ad type string whose ad units it lets this placement show;
     * getCrossAdTypeEligibility maps the same strings back.
     */
    private fun getDefaultAdTypeForEligibility(eligibility: SubFeatures): String {
        return when (eligibility) {
            SubFeatures.IT_DISPLAY_ELIGIBILITY -> "INTERSTITIAL"
            SubFeatures.RV_DISPLAY_ELIGIBILITY -> "REWARDED"
            SubFeatures.VI_DISPLAY_ELIGIBILITY -> "RV_BACKFILL"
            SubFeatures.AO_DISPLAY_ELIGIBILITY -> "APP_OPEN"
            SubFeatures.CROSS_AD_TYPE_MULTIPLIERS -> ""
        }
    }

    private suspend fun evaluateRvDisplayEligibility(
        checkType: EligibilityChecks
    ): EligibilityCheckResult {
        return when (checkType) {
            EligibilityChecks.CALENDAR_DAY -> {
                val minDiff = getMinDiffForAdType("RV")
                FeatureUtil.checkCalendarDay(minDiff)
            }

            // Only the rewarded sub-feature has this impressions check, and only the interstitial
            // placement lists it.
            EligibilityChecks.IMPS_DAU -> {
                 checkRewardedVideoAsInterstitialEligibility()
            }

            else -> EligibilityCheckResult(
                false,
                "Wrong eligibility",
                checkType.toString()
            )
        }
    }

    /**
     * Passing key "VI" makes getMinDiffForAdType return the configured gaps without merging in the
     * rewarded bucket.
     */
    private fun evaluateViDisplayEligibility(checkType: EligibilityChecks, ): EligibilityCheckResult {
        return when (checkType) {
            EligibilityChecks.CALENDAR_DAY -> {
                val minDiff = getMinDiffForAdType("VI")
                FeatureUtil.checkCalendarDay(minDiff)
            }

            else -> EligibilityCheckResult(
                false,
                "Wrong eligibility",
                checkType.toString()
            )
        }
    }

    private fun evaluateAoDisplayEligibility(checkType: EligibilityChecks): EligibilityCheckResult {
        return when (checkType) {
            EligibilityChecks.CALENDAR_DAY -> {
                val minDiff = getMinDiffForAdType("AO")
                FeatureUtil.checkCalendarDay(minDiff)
            }

            else -> EligibilityCheckResult(
                false,
                "Wrong eligibility",
                checkType.toString()
            )
        }
    }

    /**
     * A passing result also stores the rewarded multiplier, so this check changes
     * crossAdTypeMultiplier.
     */
    private fun evaluateCrossAdTypeMultipliersEligibility(checkType: EligibilityChecks): EligibilityCheckResult {
        return when (checkType) {
            EligibilityChecks.SHOW_MULTIPLIERS -> {
                updateCrossAdTypeMultipliers()
            }

            else -> EligibilityCheckResult(
                false,
                "Wrong eligibility",
                checkType.toString()
            )
        }
    }

    // Cross ad type multiplier - for IT showing RV
    private fun updateCrossAdTypeMultipliers(): EligibilityCheckResult {
        // Payer status selects the first element of both runtime pairs and non-payer status the
        // second, so the bucket bounds and the multipliers come from the same cohort.
        Logger.d(
            "Mediation:",
            "$logPrefix updateCrossAdTypeMultipliers placementType:$placementType 1"
        )

        val rvMultiplierForBucket = runtime.getRvMultiplierForBucket()
        val minDiffRvBucket = runtime.getMinDiffRvBucket()

        // If either pair is missing, the check fails and the multiplier map has no rewarded entry,
        // so getCrossAdTypeMultiplier returns 1.0.
        if (rvMultiplierForBucket == null || minDiffRvBucket == null) {
            return EligibilityCheckResult(false, "Null Runtimes", "")
        }

        val bucketValues = if (AdmonMediation.Companion.instance.mediation.isPayer) {
            minDiffRvBucket.first
        } else {
            minDiffRvBucket.second
        }

        // Get the multiplier values for the current user type
        val multiplierValues = if (AdmonMediation.Companion.instance.mediation.isPayer) {
            rvMultiplierForBucket.first
        } else {
            rvMultiplierForBucket.second
        }

        // Get the bucket index based on the user's data
        val bucketIndex = FeatureUtil.getCohortBucketIndex(bucketValues)

        // The bucket index must address an existing multiplier. With values [1.0, 1.5, 2.0], index
        // 1 stores 1.5, while -1 or 3 fails with reason value "-1" or "3".
        if (bucketIndex > -1 && bucketIndex < multiplierValues.size) {
            val multiplier = multiplierValues[bucketIndex]
            // Set the cross ad type multiplier for rewarded video
            crossAdTypeMultiplier[MediationConstants.AD_TYPE_REWARDED] = multiplier
            return  EligibilityCheckResult(true)
        }
        return  EligibilityCheckResult(false, "InValid Bucket", "$bucketIndex")
    }

    /**
     * Base name for FeatureHealth records; sub-feature records append an underscore and their
     * uppercased logValue.
     */
    private fun getFeatureTag(): String {
        return "PlacementType_$placementType"
    }

    /**
     * For a rewarded placement with multi-mediation on, the prefix is "PlacementController: RV
     * (Multi):".
     */
    private fun getLogPrefix(): String {
        val placementName = when (placementType) {
            MediationConstants.AD_GAME_PLACEMENT_SCREEN_TRANSITION -> "STA"
            MediationConstants.AD_GAME_PLACEMENT_AD_ON_INACTIVITY -> "APXS"
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> "RV"
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> "IT"
            else -> "UNKNOWN"
        }
        val multiMediationState = if (AdmonMediation.Companion.instance.mediation.getIsMultiMediationEnabled()) "Multi" else "Single"
        return "$TAG: $placementName ($multiMediationState):"
    }

    
    /**
     * Collects ad unit names for the placement's default ad type, then for each eligible cross ad
     * type. It drops duplicates while keeping first-seen order, because toSet preserves insertion
     * order. Returns an empty list while the feature is disabled.
     */
    fun getAdUnitsToShow(): List<String> {
        if (!isFeatureEnabled()) return emptyList()
        Logger.d("Mediation:", "$logPrefix getAdUnitsToShow - Fetching eligible adUnits to show")

        val adTypeStr = adTypesToShow
        Logger.d("Mediation:","$logPrefix getAdUnitsToShow - Eligible cross adTypes: $adTypeStr")
        val adUnitNames = ArrayList<String>()
        // Add default eligible types

        adUnitNames.addAll(AdmonMediation.instance.mediation.getAdUnitNamesForAdType(getDefaultAdTypeStrForCurrentPlacement()))
        for (adType in adTypeStr) {
            adUnitNames.addAll(AdmonMediation.instance.mediation.getAdUnitNamesForAdType(adType))
        }

        //remove duplicate and convert to list
        val adUnitsToShow = adUnitNames.toSet().toList()
        
        // Log the adUnits with their CPM values
        for (name in adUnitsToShow) {
            // Names that no longer resolve to an ad unit are left out of the log but stay in the
            // returned list; cpm is revenue times 1000.
            val adUnit = AdmonMediation.instance.mediation.getAdUnitForName(name)
            if (adUnit != null) {
                Logger.d("Mediation:", "$logPrefix getAdUnitsToShow - name: ${adUnit.name} cpm: ${adUnit.revenue * 1000}")
            }
        }

        return adUnitsToShow
    }

    /**
     * Returns true only when the feature is enabled and the runtime value is exactly 1; a null or
     * any other value gives false.
     */
    fun getMinFloorSwitchForRv(): Boolean {
        if (!isFeatureEnabled) return false
        val minFloorSwitchForRv = runtime.getMinFloorSwitchForRv() ?: return false
        return minFloorSwitchForRv == 1
    }

    /**
     * Any placement type not matched here maps to an empty string.
     */
    private  fun getDefaultAdTypeStrForCurrentPlacement(): String {
        return when(placementType) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> "INTERSTITIAL"
            MediationConstants.AD_GAME_PLACEMENT_APP_OPEN -> "APP_OPEN"
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> "REWARDED"
            else -> ""
        }
    }

    /**
     * Decides from 14 days of history whether rewarded ads may fill the interstitial placement. It
     * checks for enough DAU days, a low enough rewarded impressions rate, and a
     * rewarded-to-interstitial placement ratio, combined by the mode in rvToItRatio[1]. Every
     * evaluation is also tracked together with its inputs.
     */
    private suspend fun checkRewardedVideoAsInterstitialEligibility(): EligibilityCheckResult {

        val eligibilityReason = StringBuilder()
        val eligibilityReasonValue = StringBuilder()
        val minW2eDauDaysRvInIt = runtime.getMinW2eDauDaysRvInIt()
        val maxAvgW2ePlacementDayDays = runtime.getMaxAvgW2ePlacementDayDays()
        val maxAvgW2eDauDayRvInIt = runtime.getMaxAvgW2eDauDayRvInIt()
        val rvToItRatio = runtime.getRvToItRatio()
        var eligibility = true
        if (minW2eDauDaysRvInIt == null ||
            maxAvgW2ePlacementDayDays == null ||
            maxAvgW2eDauDayRvInIt == null ||
            rvToItRatio == null) {
            return  EligibilityCheckResult(false, "Null runtimes", "")
        }

        val isPayer = AdmonMediation.instance.mediation.isPayer
        // The threshold lists are indexed 0 for payers and 1 for non-payers. rvToItRatio is not
        // indexed this way: its two elements are the ratio threshold and the combination mode.
        val index = if (isPayer) 0 else 1

        // Every count uses the same window, from midnight D-14 to midnight D-1; they differ in the
        // ad type or game placement counted (rewarded or interstitial).
        val windowEndDaysAgo = 1L
        val windowStartDaysAgo = 14L
        val dAndMinus1MidnightTime =
            MediationUtil.getDMinusNthDayMidnightTimestamp(windowEndDaysAgo) // Midnight timestamp for D minus 1 day
        val dAndMinus14MidnightTime =
            MediationUtil.getDMinusNthDayMidnightTimestamp(windowStartDaysAgo) // Midnight timestamp for D minus 14 day

        // Every count below uses the same two midnights, so all the ratios describe one window.
        val dauDaysLastNDays = AdmonMediation.instance.featureController.historicalClient.
            getDauDaysLastNDays(dAndMinus14MidnightTime, dAndMinus1MidnightTime)

        // Calculate imps_dau_ratio
        val historicalClient = AdmonMediation.instance.featureController.historicalClient
        val rewardedImpsCount =
            historicalClient.getImpsCountLastNDays(MediationConstants.AD_TYPE_REWARDED, dAndMinus14MidnightTime, dAndMinus1MidnightTime)
        val interstitialImpsCount =
            historicalClient.getImpsCountLastNDays(MediationConstants.AD_TYPE_INTERSTITIAL, dAndMinus14MidnightTime, dAndMinus1MidnightTime)
        val interstitialPlacementImpsCount = historicalClient.getPlacementImpsCountLastNDays(
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL,
            dAndMinus14MidnightTime,
            dAndMinus1MidnightTime
        )
        val rewardedPlacementImpsCount = historicalClient.getPlacementImpsCountLastNDays(
            MediationConstants.AD_GAME_PLACEMENT_REWARDED,
            dAndMinus14MidnightTime,
            dAndMinus1MidnightTime
        )
        // Each per-DAU-day ratio falls back to 0.0 when there are no DAU days, which avoids
        // dividing by zero. Unless dauDaysMin is 0 or less, the DAU-days check then fails anyway.
        val rewardedImpsDauRatio = if (dauDaysLastNDays > 0) {
            rewardedImpsCount.toDouble() / dauDaysLastNDays.toDouble()
        } else {
            0.0
        }

        val interstitialImpsDauRatio = if (dauDaysLastNDays > 0) {
            interstitialImpsCount.toDouble() / dauDaysLastNDays.toDouble()
        } else {
            0.0
        }
        // Holds rewarded placement impressions per DAU day, and the next value holds interstitial
        // placement impressions per DAU day. The interstitial ad type rate and the interstitial
        // placement rate appear only in the tracked factors string.
        val generalPlacementDayDauDay = if (dauDaysLastNDays > 0) {
            rewardedPlacementImpsCount.toDouble() / dauDaysLastNDays.toDouble()
        } else {
            0.0
        }
        val generalPlacementImpsDauDay = if (dauDaysLastNDays > 0 ) {
            interstitialPlacementImpsCount.toDouble() / dauDaysLastNDays.toDouble()
        } else {
            0.0
        }

        // -1.0 marks "no interstitial placement impressions". imps_eligibility2 is then false. For
        // example, 9 rewarded and 3 interstitial placement impressions give 3.0, which is compared
        // with rvToItRatio[0].
        val generalPlacementDauDayPlacementImpsDay = if (interstitialPlacementImpsCount > 0 ) {
            rewardedPlacementImpsCount.toDouble() / interstitialPlacementImpsCount.toDouble()
        } else {
            -1.0
        }

        // Get thresholds for the current user type
        val dauDaysMin = minW2eDauDaysRvInIt[index]

        // Check DAU days threshold
        if (dauDaysLastNDays < dauDaysMin) {
            // A DAU-days failure does not return early, so the impressions checks still run and
            // may add a second reason, as in "dau_days@imps_eligibility@".
            eligibilityReason.append("dau_days@")
            eligibilityReasonValue.append("${dauDaysLastNDays}@")
            eligibility = false
        }

        var imps_eligibility:Boolean
        var maxThreshold = 0.0
        // A placement threshold of -1.0 switches the test to rewarded ad type impressions per DAU
        // day; otherwise rewarded placement impressions per DAU day are used. For example, 25
        // placement impressions over 10 DAU days give 2.5, which passes a threshold of 3.0 but
        // fails 2.5, because the comparison is strict.
        if (maxAvgW2ePlacementDayDays[index] == -1.0) {
            maxThreshold = maxAvgW2eDauDayRvInIt[index]
            imps_eligibility = rewardedImpsDauRatio < maxAvgW2eDauDayRvInIt[index]
        } else {
            maxThreshold = maxAvgW2ePlacementDayDays[index]
            imps_eligibility = generalPlacementDayDauDay < maxAvgW2ePlacementDayDays[index]
        }

        var imps_eligibility2 = if (generalPlacementDauDayPlacementImpsDay != -1.0) {
            generalPlacementDauDayPlacementImpsDay < rvToItRatio[0]
        } else {
            false
        }
        // Mode -1 uses only the rate test, mode 0 needs both tests, and any other value needs
        // either one. toInt truncates the value, so 1.7 acts as 1.
        val type = rvToItRatio[1].toInt()
        when (type) {
            -1 -> {
                if (!imps_eligibility) {
                    eligibilityReason.append("imps_eligibility@")
                    eligibilityReasonValue.append("${imps_eligibility}@")
                    eligibility = false
                }
            }
            0 -> {
                if (!imps_eligibility || !imps_eligibility2) {
                    eligibilityReason.append("imps_eligibility@")
                    eligibilityReasonValue.append("${imps_eligibility}AND${imps_eligibility2}@")
                    eligibility = false
                }
            }
            else -> {
                // For example, with mode 1 a failed rate test and a passing ratio test still leave
                // eligibility true.
                if (!imps_eligibility && !imps_eligibility2) {
                    eligibilityReason.append("imps_eligibility@")
                    eligibilityReasonValue.append("${imps_eligibility}OR${imps_eligibility2}@")
                    eligibility = false
                }
            }
        }

        Logger.d("Mediation:",  "$logPrefix rv in it eligibility: $eligibility eligibilityReason: $eligibilityReason eligibilityReasonValue: $eligibilityReasonValue")


        // Log the eligibility check
        val valuesStr = "${dauDaysLastNDays}@${dauDaysMin}"


        // The factors are joined with '@' in a fixed order: rewarded and interstitial ad type
        // rates, rewarded and interstitial placement rates, the rate threshold used, the placement
        // ratio, and the mode.
        val factorsStr =
            "${rewardedImpsDauRatio}@${interstitialImpsDauRatio}@${generalPlacementDayDauDay}@${generalPlacementImpsDauDay}@$maxThreshold@$generalPlacementDauDayPlacementImpsDay@${type}"
        val payerTypeStr = "${AdmonMediation.instance.mediation.isPayer}@${MediationUtil.calendarDay()}"
        // Tracked on every evaluation, passed or failed, before the result is returned.
        AdmonMediation.instance.mediation.trackAd(
            "multiple_interstitials", "rv_in_it_eligibility", o = eligibility.toString(),
            f = valuesStr, g = factorsStr,
            s = payerTypeStr
        )

        return if (eligibility) {
            EligibilityCheckResult(true)
        } else{
            EligibilityCheckResult(false,eligibilityReason.toString(),eligibilityReasonValue.toString())
        }
    }

    /**
     * Only the interstitial placement's multiplier check stores an entry, keyed by the rewarded ad
     * type; any other key gives 1.0.
     */
    fun getCrossAdTypeMultiplier(adType: Int): Double {
        return crossAdTypeMultiplier.getOrElse(adType) { 1.0 }
    }

    /**
     * Unknown ad type strings and sub-features not evaluated for this placement both give false.
     * For example, an interstitial placement returns false for "INTERSTITIAL" because its check
     * map has no such sub-feature.
     */
    fun getCrossAdTypeEligibility(adType: String): Boolean{
        return when(adType) {
            "INTERSTITIAL" -> {
                subFeatureEligibility.getOrElse(SubFeatures.IT_DISPLAY_ELIGIBILITY) { false }
            }
            "REWARDED" -> {
                subFeatureEligibility.getOrElse(SubFeatures.RV_DISPLAY_ELIGIBILITY) { false }
            }
            "RV_BACKFILL" -> {
                subFeatureEligibility.getOrElse(SubFeatures.VI_DISPLAY_ELIGIBILITY) { false }
            }
            "APP_OPEN" -> {
                subFeatureEligibility.getOrElse(SubFeatures.AO_DISPLAY_ELIGIBILITY) { false }
            }
            else -> {
                false
            }
        }
    }

    /**
     * Looks up the configured payer and non-payer gaps for the key, defaulting to [-1, -1]. For
     * keys other than "VI", it merges in the first value of each rewarded bucket list.
     */
    private fun getMinDiffForAdType(adType: String): List<Int> {
        val minDiffRvBucket = runtime.getMinDiffRvBucket()
        val minDiffForAdType =
            (runtime.getAdTypesToShow()[adType]
                ?: listOf(-1, -1))
        if (minDiffRvBucket == null || adType == "VI") {
            return minDiffForAdType
        } else {
            // A configured list shorter than two, or an empty bucket list, gives [-1, -1] instead
            // of an index error.
            if (minDiffForAdType.size < 2 || minDiffRvBucket.first.isEmpty() || minDiffRvBucket.second.isEmpty()) {
                return listOf(-1, -1)
            }
            // Each slot stays -1 if either side is -1 and otherwise takes the larger value. Gaps
            // [2, 5] with bucket lists starting 3 and 1 give [3, 5], and gaps [2, -1] give [3,
            // -1].
            return listOf(
                if (minDiffForAdType[0] == -1 || minDiffRvBucket.first[0] == -1) -1 else maxOf(
                    minDiffForAdType[0],
                    minDiffRvBucket.first[0]
                ),
                if (minDiffForAdType[1] == -1 || minDiffRvBucket.second[0] == -1) -1 else maxOf(
                    minDiffForAdType[1],
                    minDiffRvBucket.second[0]
                )
            )
        }
    }

    /**
     * Its result decides whether initialize goes on to evaluate eligibility.
     */
    private fun loadRuntime(): Boolean {
        return runtime.loadRuntime()
    }

    /**
     * Check if this placement can safely destroy a specific adUnit
     * 
     * @param adUnit The adUnit that is considering to be destroyed
     * @return true if it's safe to destroy, false otherwise
     */
    fun canDestroyAdForPlacement(adUnit: AdUnit): Boolean {
        // A disabled placement never blocks a destroy, and neither does a placement whose ad units
        // do not include this one.
        if (!isFeatureEnabled) return true
        
        Logger.d("Mediation:", "$logPrefix checkAndReload: placement destroy eligibility check")
        val adUnitsToShow = getAdUnitsToShow()
        if (!adUnitsToShow.contains(adUnit.name)) {
            Logger.d("Mediation:", "$logPrefix checkAndReload: adUnit ${adUnit.name} not eligible for this placement, not blocking destroy")
            return true
        }

        var loadedAdUnitsCount = 0
        for (adUnitName in adUnitsToShow) {
            val loadedAdUnit = AdmonMediation.instance.mediation.getAdUnitForName(adUnitName)
            if (AdmonMediation.instance.mediation.isAdAvailable(loadedAdUnit)) loadedAdUnitsCount++
        }

        // One unit is subtracted for the unit about to be destroyed. With 3 available units and a
        // minimum of 2, 3 - 1 >= 2 allows the destroy; with 2 available units it is refused. The
        // target adds to the count only if it is itself available.
        Logger.d("Mediation:", "$logPrefix checkAndReload: placement destroy eligibility check loadedAdUnitsCount: $loadedAdUnitsCount minAdAvailableBeforeDestroy: ${runtime.getMinAdAvailableBeforeDestroy()}")
        // Check if we have enough ads available
        return loadedAdUnitsCount-1 >= runtime.getMinAdAvailableBeforeDestroy()
    }

    /**
     * Check if reload is needed and perform reloads if necessary.
     */
    suspend fun checkAndReload() {
        // Makes up to reloadCount passes. Each pass waits the optional delay outside the lock,
        // then reloads at most one ad unit while holding the mutex shared by all placements.
        if (!isFeatureEnabled) return
        
        if (runtime.getReloadAdTypes() == null || runtime.getReloadAdUnitCount() == null ) return

        var reloadCount = runtime.getReloadAdUnitCount() ?: return
        // The reload types are configured as ad unit names and converted to ad types, so the
        // membership test below compares ad types.
        val reloadAdUnitTypes = runtime.getReloadAdTypes()?.map { MediationUtil.getAdTypeForAdUnitName(it) } ?: return

        // A zero count or an empty type list does nothing; a negative count also does nothing,
        // because the loop needs a positive count.
        if (reloadCount == 0 || reloadAdUnitTypes.isEmpty()) return
        
        // Given in seconds and converted to milliseconds: a value of 3 with a count of 2 waits 3 s
        // before each of the two passes.
        val additionalDelay = runtime.getAdditionalReloadDelaySeconds() ?: 0
        while (reloadCount > 0) {
            if (additionalDelay > 0) {
                delay(additionalDelay * 1000L)
            }

            reloadLock.lock()
            try {
                // Recomputed on every pass, so each pass works from the current eligible list.
                val placementNames = getAdUnitsToShow().toMutableList()
                
                // Sort by revenue, ascending
                placementNames.sortWith { p1, p2 ->
                    val ad1 = AdmonMediation.instance.mediation.getAdUnitForName(p1)
                    // Names with no ad unit sort as revenue 0.0, which puts them at the front.
                    val ad2 = AdmonMediation.instance.mediation.getAdUnitForName(p2)
                    (ad1?.revenue ?: 0.0).compareTo(ad2?.revenue ?: 0.0)
                }
                Logger.d("Mediation:", "$logPrefix checkAndReload: placementNames - $placementNames, reloadsRemaining - $reloadCount")
                for (placementName in placementNames) {
                    val placement = AdmonMediation.instance.mediation.getAdUnitForName(placementName)
                    // Skips units that are missing, not loaded, or already loading, so a load in
                    // progress is not restarted.
                    if (placement == null || !placement.loaded || placement.loadInProgress) continue

                    val maxTimes = AdmonMediation.instance.mediation.getAdTypeDestroyEligibility(placement.mediationAdType)
                    Logger.d("Mediation:", "$logPrefix checkAndReload: placementName - $placementName, adTypeDestroyEligibility: $maxTimes")
                    // Also skips units outside the reload ad types, the unit named RV_BACKFILL,
                    // and units whose ad type the mediation reports as not destroy-eligible.
                    if (!reloadAdUnitTypes.contains(placement.mediationAdType) || placement.name == "RV_BACKFILL" || !maxTimes) continue

                    AdmonMediation.instance.mediation.reloadAdUnit(placement.mediationAdType, placement.name, "ad_shown", placementType)
                    // Breaking after the first reload means only the cheapest qualifying unit is
                    // reloaded in each pass.
                    break
                }
                // The count drops even when no unit qualified, so a pass without a reload still
                // uses up one reload.
                reloadCount--
            } finally {
                // Unlocking in finally keeps the shared mutex from staying held if a reload
                // throws, which would stall every other placement's reloads.
                reloadLock.unlock()
            }
        }
    }

    /**
     * Returns the same value as the property, whose getter Java callers see as
     * isFeatureEnabledValue.
     */
    fun isFeatureEnabled(): Boolean {
        return isFeatureEnabled
    }

}
