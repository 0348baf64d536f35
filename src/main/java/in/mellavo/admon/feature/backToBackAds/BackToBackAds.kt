/*
 * Decides whether a placement should play two ads in a row, picks which two loaded ad units to
 * play, and sends tracking for each step. initialize loads a per-placement runtime through
 * loadRuntime, restores a persisted frequency-gap countdown and shown counter, builds the
 * PlacementCheckConfig, and then calls updateEligibility, which runs the calendar-day check and
 * sets isFeatureStarted. Each later request goes through canShowBackToBackAds: it first recounts
 * loaded units and their top CPMs, then runs the configured runtime checks in order.
 * getSortedEligibleAdUnits orders the chosen pair. onBackToBackNotDisplayed and
 * updateBackToBackAdsShownCount move the frequencyGap countdown and lastBackToBackShown, which
 * saveDataToSettings persists under a key per placement.
 */
package `in`.mellavo.admon.feature.backToBackAds

import com.mbridge.msdk.dycreator.baseview.BaseViewHelper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.placements.PlacementController
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import `in`.mellavo.admon.util.tracking.TrackingManager
import java.util.Locale
import kotlin.jvm.Volatile
import kotlin.math.max
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holds the back-to-back state for one game placement. actualGamePlacement is the placement whose
 * requests are checked, and its value selects the check config. backToBackGamePlacement is the
 * placement used for the runtime and for the back-to-back impression history. Nothing is checked
 * until initialize has completed, because isFeatureStarted stays false until updateEligibility
 * passes.
 */
class BackToBackAds(
    private val actualGamePlacement: Int,
    private val backToBackGamePlacement: Int
) : FeatureInterface {
    /**
     * Becomes true only in updateEligibility after every feature check has passed.
     * canShowBackToBackAds and onBackToBackNotDisplayed do nothing useful while it is false.
     */
    @Volatile
    private var isFeatureStarted = false
    /**
     * Created with backToBackGamePlacement but loaded in loadRuntime with the runtime key for
     * actualGamePlacement. Every threshold, network list and logic switch used below is read from
     * this runtime.
     */
    private var backToBackAdsRuntime: BackToBackAdsRuntime = BackToBackAdsRuntime(backToBackGamePlacement)
    /**
     * Countdown of placements left before the frequency-gap condition can fire.
     * onBackToBackNotDisplayed lowers it by one per call but never below 0. The condition is met
     * only at exactly 0. A null value means the condition is never met. It is refilled from the
     * runtime value and persisted by saveDataToSettings.
     */
    @Volatile
    private var frequencyGap: Int? = null
    /**
     * Tracks which trigger condition fired during the last isAnyTriggerConditionSatisfied run.
     * Because any() stops early, at most one entry is true. getLastTriggeredConditionStatus
     * reports it, and updateBackToBackAdsShownCount reads it.
     */
    private var lastTriggeredConditionStatus: MutableMap<TriggerCondition, Boolean> = mutableMapOf()

    /**
     * Counts the placements that passed without a back-to-back since the last one was shown.
     * onBackToBackNotDisplayed increments it, updateBackToBackAdsShownCount resets it to 0, and it
     * is persisted with frequencyGap.
     */
    private var lastBackToBackShown = 0
    /**
     * Highest adjusted CPM among loaded units on an excluded network. It is recomputed by
     * getTotalLoadedAdUnits on every canShowBackToBackAds call, before checkExcludedCpm reads it.
     */
    private var maxCpmOfExcludedNetwork = 0.0
    /**
     * Two highest adjusted CPMs among loaded, non-excluded units, with index 0 the higher. Both
     * start at 0.0, so a single qualifying unit leaves index 1 at 0.0.
     */
    private var maxCpmOfBackToBack = mutableListOf(0.0, 0.0)
    /**
     * Impressions of actualGamePlacement counted since midnight. updateMinImpsToday sets it from
     * history, and onBackToBackNotDisplayed adds one locally. checkMinImpressions compares it with
     * the runtime minimum.
     */
    private var minImpsToday = 0
    /**
     * Back-to-back impressions seen today. updateMinImpsToday loads it from history, and
     * sendViewTracking increments it. When it is 0 and triggerLogicChange is on, checkFrequencyGap
     * passes without looking at the countdown.
     */
    private var backToBackSeenToday = 0
    /**
     * Set only at the end of a successful initialize. If the runtime fails to load, it stays
     * false, so a later initialize call tries again.
     */
    private var initDone = false

    // Mutex guarding the settings write in saveDataToSettings
    private val saveDataLock = Mutex()

    /**
     * Read-only access to the runtime, so other code can read the loaded settings without being
     * able to replace the object.
     */
    val backToBackRuntime: BackToBackAdsRuntime
        get() = backToBackAdsRuntime

    /**
     * Encodes the last trigger result in a fixed order: marginal, available, then frequency gap,
     * joined with "@". For example, if only the available-CPM condition fired, the result is
     * "0@1@0". Conditions absent from the map, such as FREQUENCY_GAP when triggerLogicChange
     * removes it, always report "0". sendViewTracking sends this string.
     */
    fun getLastTriggeredConditionStatus(): String {
        return listOf(
            TriggerCondition.MARGINAL_CPM_THRESHOLD,
            TriggerCondition.AVAILABLE_CPM_THRESHOLD,
            TriggerCondition.FREQUENCY_GAP
        ).joinToString("@") { condition ->
            if (lastTriggeredConditionStatus[condition] == true) "1" else "0"
        }
    }

    /**
     * Result of a feature-level check. reason and reasonValue are only filled when passed is
     * false, and updateEligibility joins them with "@" for FeatureHealth.
     */
    data class EligibilityCheckResult(
        val passed: Boolean,
        val reason: String = "",
        val reasonValue: String = ""
    )

    /**
     * Lists which checks run for this placement. featureEligibilityChecks run once in
     * updateEligibility. runtimeEligibilityChecks run in list order on each canShowBackToBackAds
     * call. triggerConditions run in list order inside the TRIGGER_CONDITIONS check.
     * applyRvMultiplier scales rewarded-unit CPMs by the runtime rvMultiplier.
     */
    data class PlacementCheckConfig(
        val triggerConditions: List<TriggerCondition>,
        val featureEligibilityChecks: List<FeatureEligibilityCheck>,
        val runtimeEligibilityChecks: List<RuntimeEligibilityCheck>,
        val applyRvMultiplier: Boolean = false
    )

    /**
     * Checks that decide whether the feature starts at all. They are evaluated in
     * updateEligibility, not per request.
     */
    enum class FeatureEligibilityCheck {
        CALENDAR_DAY
    }

    /**
     * Per-request gates used by canShowBackToBackAds. The first check that returns false stops
     * evaluation.
     */
    enum class RuntimeEligibilityCheck {
        MIN_IMPRESSIONS,
        MIN_ADS_LOADED,
        TRIGGER_CONDITIONS,
        EXCLUDED_CPM,
        FREQUENCY_GAP
    }

    /**
     * Conditions of which at least one must hold for the TRIGGER_CONDITIONS runtime check to pass.
     */
    enum class TriggerCondition {
        FREQUENCY_GAP,
        MARGINAL_CPM_THRESHOLD,
        AVAILABLE_CPM_THRESHOLD
    }

    /**
     * Stays empty until initialize replaces it with buildPlacementCheckConfig. With these empty
     * lists, updateEligibility and canShowBackToBackAds run no checks.
     */
    private var placementCheckConfig: PlacementCheckConfig =
        PlacementCheckConfig(
            triggerConditions = emptyList(),
            featureEligibilityChecks = emptyList(),
            runtimeEligibilityChecks = emptyList()
        )

    /**
     * Chooses the check lists for actualGamePlacement. It reads triggerLogicChange from the
     * runtime, so it must run after loadRuntime; initialize keeps that order. Interstitial
     * placements scale rewarded CPMs by rvMultiplier, rewarded placements do not, and any other
     * placement gets all-empty lists.
     */
    private fun buildPlacementCheckConfig(): PlacementCheckConfig {
        val applyRvMultiplier: Boolean
        when (actualGamePlacement) {
            MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL -> applyRvMultiplier = true
            MediationConstants.AD_GAME_PLACEMENT_REWARDED -> applyRvMultiplier = false
            else -> {
                // Default config for unknown placement types
                Logger.e(
                    "Feature:",
                    "BackToBack: BackToBackAds: " +
                            "No PlacementCheckConfig defined for gamePlacement: " +
                            "$actualGamePlacement, feature will be inactive"
                )
                return PlacementCheckConfig(
                    triggerConditions = emptyList(),
                    featureEligibilityChecks = emptyList(),
                    runtimeEligibilityChecks = emptyList()
                )
            }
        }
        // In the default order the frequency gap is tried first. Since only the first satisfied
        // condition is marked, a met gap hides the CPM conditions in the tracked status.
        var triggerConditions = listOf(
            TriggerCondition.FREQUENCY_GAP,
            TriggerCondition.AVAILABLE_CPM_THRESHOLD,
            TriggerCondition.MARGINAL_CPM_THRESHOLD
        )
        var runtimeEligibilityChecks = listOf(
            RuntimeEligibilityCheck.MIN_IMPRESSIONS,
            RuntimeEligibilityCheck.MIN_ADS_LOADED,
            RuntimeEligibilityCheck.TRIGGER_CONDITIONS,
            RuntimeEligibilityCheck.EXCLUDED_CPM
        )
        // With triggerLogicChange, the frequency gap stops being one of the alternative triggers.
        // It becomes a mandatory runtime check that runs before all others, so it must pass before
        // any CPM trigger is considered.
        if (backToBackAdsRuntime.triggerLogicChange != null && backToBackAdsRuntime.triggerLogicChange == true) {
            triggerConditions = listOf(
                TriggerCondition.AVAILABLE_CPM_THRESHOLD,
                TriggerCondition.MARGINAL_CPM_THRESHOLD
            )
            runtimeEligibilityChecks = listOf(
                RuntimeEligibilityCheck.FREQUENCY_GAP,
                RuntimeEligibilityCheck.MIN_IMPRESSIONS,
                RuntimeEligibilityCheck.MIN_ADS_LOADED,
                RuntimeEligibilityCheck.TRIGGER_CONDITIONS,
                RuntimeEligibilityCheck.EXCLUDED_CPM
            )
        }
        return PlacementCheckConfig(
            triggerConditions = triggerConditions,
            featureEligibilityChecks = listOf(FeatureEligibilityCheck.CALENDAR_DAY),
            runtimeEligibilityChecks = runtimeEligibilityChecks,
            applyRvMultiplier = applyRvMultiplier
        )
    }

    /**
     * Fails when the feature is switched off through a minDiff of -1, or when the calendar day is
     * below minDiff. For example, calendarDay 3 with minDiff 7 fails with reasonValue "3_7", while
     * calendarDay 9 passes. A null minDiff always passes.
     */
    private fun checkCalendarDay(): EligibilityCheckResult {
        val calendarDay = PrebidUtils.getCalendarDay(AdmonMediation)
        val minDiff = backToBackAdsRuntime.minDiff
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: checkCalendarDay: Calendar day - $calendarDay, minDiff - $minDiff"
        )

        // A minDiff of -1 disables the feature; no minDiff skips the check
        if (minDiff != null && (minDiff == -1 || calendarDay < minDiff)) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: checkCalendarDay: Failed - calendar day check"
            )
            // Format: calendarDay_minDiff
            return EligibilityCheckResult(
                false,
                "calendar_day",
                "${calendarDay}_${minDiff}"
            )
        }
        return EligibilityCheckResult(true)
    }

    /**
     * Maps each feature check to its method. The exhaustive when makes any new enum value require
     * a branch here.
     */
    private fun evaluateFeatureEligibility(check: FeatureEligibilityCheck): EligibilityCheckResult {
        return when (check) {
            FeatureEligibilityCheck.CALENDAR_DAY -> checkCalendarDay()
        }
    }

    /**
     * Dispatches a runtime check. The loaded counts are only used by MIN_ADS_LOADED, and they come
     * from the getTotalLoadedAdUnits call made earlier in the same canShowBackToBackAds run.
     */
    private fun evaluateRuntimeEligibility(
        check: RuntimeEligibilityCheck,
        totalLoadedAdUnits: Int,
        excludedLoadedUnits: Int
    ): Boolean {
        return when (check) {
            RuntimeEligibilityCheck.MIN_IMPRESSIONS -> checkMinImpressions()
            RuntimeEligibilityCheck.MIN_ADS_LOADED -> checkMinAdsLoaded(
                totalLoadedAdUnits,
                excludedLoadedUnits
            )

            RuntimeEligibilityCheck.TRIGGER_CONDITIONS -> isAnyTriggerConditionSatisfied()
            RuntimeEligibilityCheck.EXCLUDED_CPM -> checkExcludedCpm()
            // Passes false so that, as a mandatory check, a met gap is not recorded as the trigger
            // that fired.
            RuntimeEligibilityCheck.FREQUENCY_GAP -> checkFrequencyGap(false)
        }
    }

    /**
     * Passes when no minimum is configured, or when today's impression count has reached it. For
     * example, minImps 5 with 4 impressions today fails, and 5 passes.
     */
    private fun checkMinImpressions(): Boolean {
        val minImps = backToBackAdsRuntime.minImps
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: checkMinImpressions: imps count today - $minImpsToday, min required - $minImps"
        )
        if (minImps != null && minImpsToday < minImps) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: checkMinImpressions: Failed - minimum impressions not met"
            )
            return false
        }
        return true
    }

    /**
     * Needs both enough loaded units overall and at least two units off excluded networks. For
     * example, with minAdsLoaded 3, totalLoaded 4 and 3 excluded, the first test passes but
     * nonExcluded is 1, so the check fails. A configured minAdsLoaded below 2 always fails.
     */
    private fun checkMinAdsLoaded(totalLoadedAdUnits: Int, excludedLoadedUnits: Int): Boolean {
        val minAdsLoaded = backToBackAdsRuntime.minAdsLoaded
        val nonExcludedLoadedUnits = totalLoadedAdUnits - excludedLoadedUnits
        Logger.d(
            "Feature:", "BackToBack: BackToBackAds: " +
                    "checkMinAdsLoaded: totalLoaded: $totalLoadedAdUnits, " +
                    "excludedLoaded: $excludedLoadedUnits, nonExcludedLoaded: " +
                    "$nonExcludedLoadedUnits, minRequired: $minAdsLoaded"
        )

        // Check if total loaded units meet minimum requirement (runtime config check)
        if (minAdsLoaded != null && (totalLoadedAdUnits < minAdsLoaded || minAdsLoaded < 2)) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: checkMinAdsLoaded: " +
                        "Failed - totalLoaded: $totalLoadedAdUnits, minRequired: $minAdsLoaded"
            )
            return false
        }

        // Check if non-excluded loaded units are less than 2 (need at least 2 for
        // back-to-back)
        if (nonExcludedLoadedUnits < 2) {
            Logger.d(
                "Feature:", "BackToBack: BackToBackAds: " +
                        "checkMinAdsLoaded: Failed - nonExcludedLoaded: " +
                        "$nonExcludedLoadedUnits is less than 2"
            )
            return false
        }

        return true
    }

    /**
     * Evaluates one trigger. Each method marks its own entry in lastTriggeredConditionStatus when
     * it is satisfied.
     */
    private fun evaluateCondition(condition: TriggerCondition): Boolean {
        return when (condition) {
            TriggerCondition.FREQUENCY_GAP -> checkFrequencyGap(true)
            TriggerCondition.AVAILABLE_CPM_THRESHOLD -> checkAvailableCpmThreshold()
            TriggerCondition.MARGINAL_CPM_THRESHOLD -> checkMarginalCpmThreshold()
        }
    }

    /**
     * Returns true when the countdown has reached exactly 0. isTriggerCondition controls whether
     * that success is recorded as the firing trigger; only the trigger path records it.
     */
    private fun checkFrequencyGap(isTriggerCondition: Boolean): Boolean {
        // With trigger logic change, the first back-to-back of the day skips the frequency gap
        if (backToBackAdsRuntime.triggerLogicChange != null && backToBackAdsRuntime.triggerLogicChange == true && backToBackSeenToday == 0) {
            return true
        }
        val frequencyGap = frequencyGap
        Logger.d("Feature:", "BackToBack: BackToBackAds: checkFrequencyGap: frequencyGap: $frequencyGap")
        // A null countdown means no gap was ever loaded or persisted, so the condition cannot be
        // met.
        if (frequencyGap == null) {
            return false
        }
        if (frequencyGap == 0) {
            if (isTriggerCondition) {
                lastTriggeredConditionStatus[TriggerCondition.FREQUENCY_GAP] =
                    true
            }
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: checkFrequencyGap: Satisfied, frequency gap condition met"
            )
            Logger.d(
                "Feature:", "admon: backtoback: " +
                        "FrequencyGap condition satisfied - currentValue: $frequencyGap, " +
                        "gamePlacement: $actualGamePlacement"
            )
            return true
        }
        return false
    }

    /**
     * Compares the highest loaded revenue for the placement, scaled by 1000 to match CPM units,
     * against the threshold times the average historical CPM. A null or -1.0 threshold disables
     * the condition. For example, threshold 0.8 and average CPM 10 give a bound of 8. By default a
     * max loaded CPM of 6 satisfies it; with availableLogicChange set to true, the max must be
     * above 8 instead.
     */
    private fun checkAvailableCpmThreshold(): Boolean {
        val availableCpmThreshold = backToBackAdsRuntime.availableCpmThreshold
        if (availableCpmThreshold == null || availableCpmThreshold == -1.0) {
            return false
        }
        val maxLoadedCpm =
            AdmonMediation.instance.mediation.decisionMaker!!
                .getMaxLoadedAdjustedRevenueForGamePlacement(actualGamePlacement) * 1000
        val avgPlacementCpm = getAverageCpmForGamePlacement(actualGamePlacement)
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: checkAvailableCpmThreshold: availableCpmThreshold: $availableCpmThreshold, maxLoadedCpm: $maxLoadedCpm, avgPlacementCpm: $avgPlacementCpm"
        )

        // Check if availableLogicChange is true - if so, use maxCpm > availableCpm *
        // avgCpm
        if (backToBackAdsRuntime.availableLogicChange != null) {
            val availableLogicChange = backToBackAdsRuntime.availableLogicChange
            if (availableLogicChange == true) {
                // Changed logic: satisfied when maxLoadedCpm > availableCpm * avgPlacementCpm
                if (maxLoadedCpm > availableCpmThreshold * avgPlacementCpm) {
                    lastTriggeredConditionStatus[TriggerCondition.AVAILABLE_CPM_THRESHOLD] =
                        true
                    Logger.d(
                        "Feature:",
                        "BackToBack: BackToBackAds: checkAvailableCpmThreshold: Satisfied"
                    )
                    return true
                } else {
                    return false
                }
            }
        }

        // Default logic: satisfied when maxLoadedCpm < availableCpm * avgPlacementCpm
        return if (maxLoadedCpm < availableCpmThreshold * avgPlacementCpm) {
            lastTriggeredConditionStatus[TriggerCondition.AVAILABLE_CPM_THRESHOLD] =
                true
            Logger.d(
                "Feature:", "BackToBack: BackToBackAds: checkAvailableCpmThreshold: Satisfied"
            )
            true
        } else {
            false
        }
    }

    /**
     * Satisfied when the two best non-excluded eligible units together beat the best loaded CPM
     * times the threshold. For example, max loaded CPM 10 and threshold 1.5 give 15; top units at
     * 8 and 8 sum to 16, so the condition is met. A null or -1.0 threshold disables it, and fewer
     * than two sortable units fail it.
     */
    private fun checkMarginalCpmThreshold(): Boolean {
        val marginalCpmThreshold = backToBackAdsRuntime.marginalCpmThreshold
        if (marginalCpmThreshold == null || marginalCpmThreshold == -1.0) {
            return false
        }
        // Passing true drops units on excluded networks, so only CPMs that could actually be
        // paired are summed.
        val sortedEligibleUnits =
            sortEligibleAdUnits(backToBackAdsRuntime.eligibleAdUnits, true)
        val backToBackCpmList = sortedEligibleUnits.map { it.second }
        Logger.d(
            "Feature:", "BackToBack: BackToBackAds: checkMarginalCpmThreshold: " +
                    "Back to back CPM list size: ${backToBackCpmList.size}"
        )
        if (backToBackCpmList.size < 2) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: checkMarginalCpmThreshold: Not enough CPM values for comparison"
            )
            return false
        }
        val maxLoadedCpm =
            AdmonMediation.instance.mediation.decisionMaker!!
                .getMaxLoadedAdjustedRevenueForGamePlacement(actualGamePlacement) * 1000

        // The list is sorted in descending order, so indexes 0 and 1 are the two highest adjusted
        // CPMs.
        if (maxLoadedCpm * marginalCpmThreshold < backToBackCpmList[0] + backToBackCpmList[1]) {
            lastTriggeredConditionStatus[TriggerCondition.MARGINAL_CPM_THRESHOLD] =
                true
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: checkMarginalCpmThreshold: Satisfied"
            )
            return true
        }
        return false
    }

    /**
     * Passes when any configured trigger holds. An empty trigger list always fails.
     */
    private fun isAnyTriggerConditionSatisfied(): Boolean {
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: isAnyTriggerConditionSatisfied: Checking trigger conditions for gamePlacement: $actualGamePlacement"
        )
        return if (placementCheckConfig.triggerConditions.isEmpty()) {
            Logger.d(
                "Feature:", "BackToBack: BackToBackAds: " +
                        "isAnyTriggerConditionSatisfied: No trigger conditions registered for " +
                        "gamePlacement: $actualGamePlacement"
            )
            false
        } else {
            // Resets every configured condition to false before evaluation, so the status
            // describes only this run and not an earlier one.
            lastTriggeredConditionStatus = placementCheckConfig.triggerConditions.associateWith {
                false
            }.toMutableMap()
            // any() stops at the first true result, so later conditions are not evaluated or
            // marked. The list order therefore decides which trigger gets recorded.
            val satisfied = placementCheckConfig.triggerConditions.any { condition ->
                evaluateCondition(condition).also { result ->
                    if (result) {
                        Logger.d(
                            "Feature:",
                            "BackToBack: BackToBackAds: isAnyTriggerConditionSatisfied: Condition $condition satisfied"
                        )
                    }
                }
            }

            if (satisfied) {
                true
            } else {
                Logger.d(
                    "Feature:", "BackToBack: BackToBackAds: " +
                            "isAnyTriggerConditionSatisfied: No trigger condition satisfied, returning false"
                )
                false
            }
        }
    }

    /**
     * Fails when a single excluded-network unit pays more than the two best non-excluded units
     * combined. For example, an excluded 14 against a top two of 8 and 5 (sum 13) fails. Both
     * values come from the latest getTotalLoadedAdUnits run.
     */
    private fun checkExcludedCpm(): Boolean {
        // Check if excluded network CPM exceeds back-to-back sum
        if (maxCpmOfExcludedNetwork > maxCpmOfBackToBack.sum()) {
            Logger.d(
                "Feature:", "BackToBack: BackToBackAds: checkExcludedCpm: Failed - " +
                        "excluded network cpm ($maxCpmOfExcludedNetwork) is greater than back to back sum " +
                        "(${maxCpmOfBackToBack.sum()})"
            )
            return false
        }
        return true
    }

    /**
     * Returns false without loading anything for the control variant (0) of the "admon_b2b_ads"
     * experiment. Otherwise it loads the runtime for actualGamePlacement from the config, reports
     * the outcome together with the raw JSON to FeatureHealth, and returns whether loading
     * succeeded.
     */
    override fun loadRuntime(): Boolean {
        val experiment = BaseViewHelper.getExperimentVariant2(AdmonMediation, "admon_b2b_ads")
        Logger.d("Feature:", "BackToBack: BackToBackAds: initialize: Experiment variant - $experiment")
        if (experiment == 0) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: initialize: Control variant detected, returning"
            )
            return false
        }
        val runtimeJson =
            AdmonMediation.instance.admonConfig.getRuntime(backToBackAdsRuntime.getRuntimeKey(actualGamePlacement))
        val isLoadingRuntimeSuccess =
            backToBackAdsRuntime.loadRuntimes(actualGamePlacement, runtimeJson)
        FeatureHealth.checkRuntime(
            "BackToBackAds",
            isLoadingRuntimeSuccess,
            runtimeJson,
            backToBackAdsRuntime.toString()
        )
        return isLoadingRuntimeSuccess
    }

    /**
     * Runs once per instance after a successful runtime load. The order matters: the persisted
     * countdown is restored first, so updateEligibility can keep it; the config is built from the
     * loaded runtime; then eligibility is evaluated using that config.
     */
    override suspend fun initialize() {
        Logger.d(
            "Feature:", "BackToBack: BackToBackAds: initialize: Starting initialization for " +
                    "$actualGamePlacement"
        )
        if (!AdmonMediation.instance.admonConfig.featureBackToBackAdsEnabled()) {
            return
        }
        // Repeated calls after success return here, so the persisted state and config are not
        // rebuilt.
        if (initDone) {
            return
        }
        val isLoadingRuntimeSuccess = loadRuntime()

        if (!isLoadingRuntimeSuccess) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: initialize: Runtime loading failed, returning"
            )
            return
        }

        loadDataFromSettings()

        placementCheckConfig = buildPlacementCheckConfig()
        updateEligibility()
        initDone = true
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: initialize: Initialization completed successfully"
        )
    }

    /**
     * Runs the feature checks and, when they pass, starts the feature. Starting means choosing the
     * countdown, setting isFeatureStarted, refreshing today's counts and initializing the revenue
     * caches that getAverageCpmForGamePlacement reads. First-session tracking is sent on both the
     * failing and the passing path.
     */
    override suspend fun updateEligibility() {
        val isFirstSessionOfTheDay =
            when (AdmonMediation.instance.applicationData.sessionNumOfTheDay) {
                1 -> true
                else -> false
            }
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: sessionCount of day : ${AdmonMediation.instance.applicationData.sessionNumOfTheDay}"
        )
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: updateEligibility: Starting eligibility update for " +
                    "gamePlacement: $actualGamePlacement"
        )
        val reasonBuilder = StringBuilder()
        val reasonValuesBuilder = StringBuilder()
        var isEligible = true
        // Every failing check adds its reason and value with a trailing "@". For example, a
        // calendar-day failure gives "calendar_day@" and "3_7@".
        placementCheckConfig.featureEligibilityChecks.forEach { check ->
            val result = evaluateFeatureEligibility(check)
            if (!result.passed) {
                reasonBuilder.append(result.reason + "@")
                reasonValuesBuilder.append(result.reasonValue)
                reasonValuesBuilder.append("@")
                isEligible = false
            }
        }

        FeatureHealth.checkEligibility(
            "BackToBackAds" + MediationUtil.getNameForGamePlacement(actualGamePlacement),
            isEligible,
            reasonBuilder.toString(),
            reasonValuesBuilder.toString()
        )
        if (!isEligible) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: updateEligibility: Feature disabled for user, " +
                        "gamePlacement: $actualGamePlacement"
            )
            // isFeatureStarted is not changed on this path, so a feature that was started earlier
            // in this instance stays started.
            sendFirstSessionTracking(isFirstSessionOfTheDay)
            return
        }
        val frequencyGap = backToBackAdsRuntime.frequencyGap

        // The runtime gap replaces the current countdown only when none was persisted or on the
        // first session of the day. Later sessions keep the partially counted-down value restored
        // from settings.
        if (frequencyGap != null && (this.frequencyGap == null || isFirstSessionOfTheDay)) {
            this.frequencyGap = frequencyGap
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: updateEligibility: " +
                        "updated frequency gap = $frequencyGap"
            )
            saveDataToSettings()
        }
        isFeatureStarted = true
        updateMinImpsToday()
        // Both caches use the same arguments, once for the requesting placement and once for the
        // back-to-back placement, because getAverageCpmForGamePlacement combines the two.
        PrebidUtils.getHistoricalClient(AdmonMediation)
            .initializeRevenueCache(-1, 25, actualGamePlacement, -1)
        PrebidUtils.getHistoricalClient(AdmonMediation)
            .initializeRevenueCache(-1, 25, backToBackGamePlacement, -1)
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: updateEligibility: Eligibility enabled for " +
                    "gamePlacement: $actualGamePlacement"
        )
        sendFirstSessionTracking(isFirstSessionOfTheDay)
    }

    private fun sendFirstSessionTracking(isFirstSessionOfTheDay: Boolean) {
        if (isFirstSessionOfTheDay) {
            val featureStatus = isFeatureStarted
            val threshold1 = backToBackAdsRuntime.marginalCpmThreshold
            val threshold2 = backToBackAdsRuntime.frequencyGap
            val threshold3 = backToBackAdsRuntime.availableCpmThreshold
            val statusString = "$featureStatus@$threshold1@$threshold2@$threshold3"

            val excludeNetwork = backToBackAdsRuntime.excludeNetworks
            val priorityNetwork = backToBackAdsRuntime.priorityNetworks

            val excludeNetworkString = excludeNetwork?.joinToString("#") ?: ""
            val priorityNetworkString = priorityNetwork?.joinToString("#") ?: ""

            val networkInfo =
                "$excludeNetworkString@$priorityNetworkString"

            TrackingManager.instance.track(
                "ad_tracking_admon",
                MediationUtil.getNameForGamePlacement(actualGamePlacement),
                "b2b_ads_eligibility", statusString, networkInfo, "", ""
            )
        }
    }

    /**
     * Called after a back-to-back has played. It bumps the shared shown counter, restarts
     * lastBackToBackShown, and refills the countdown from the runtime when the frequency gap was
     * the firing trigger. With triggerLogicChange, it always refills the countdown, because the
     * gap is then a mandatory check. The new state is then persisted.
     */
    fun updateBackToBackAdsShownCount() {
        AdmonMediation.instance.applicationData.incrementBackToBackShownCount()
        lastBackToBackShown = 0
        val frequencyGap = lastTriggeredConditionStatus[TriggerCondition.FREQUENCY_GAP]
        if (frequencyGap == true) {
            this.frequencyGap = backToBackAdsRuntime.frequencyGap
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: updateBackToBackAdsShownCount: " +
                        "Reset frequencyGap to ${this.frequencyGap} after back-to-back ad played"
            )
        }
        if (backToBackAdsRuntime.triggerLogicChange != null && backToBackAdsRuntime.triggerLogicChange == true) {
            this.frequencyGap = backToBackAdsRuntime.frequencyGap
        }
        saveDataToSettings()
    }

    /**
     * Reads the JSON stored under "b2b_data_" plus the placement. Its keys also end with the
     * placement number. A missing or blank entry leaves the fields unchanged. A missing gap key
     * sets frequencyGap to null, so updateEligibility takes the runtime value. Parse errors are
     * logged and swallowed.
     */
    private fun loadDataFromSettings() {
        // Restore the saved back-to-back state for an existing user
        try {
            val settingDb = DataBaseHelper.getInstance().primitiveSettings
            val serializedBackToBackSettings =
                settingDb.getStringOrNull(
                    "b2b_data_$actualGamePlacement"
                )
            // Check if the returned string is null or blank
            if (serializedBackToBackSettings.isNullOrBlank()) {
                return
            }
            val jsonObject = Json.parseToJsonElement(serializedBackToBackSettings).jsonObject

            // Load frequency gap and last back to back
            frequencyGap =
                jsonObject["b2b_freq_gap" +
                        actualGamePlacement]?.jsonPrimitive?.int
            lastBackToBackShown =
                jsonObject["b2b_last_shown" +
                        actualGamePlacement]?.jsonPrimitive?.int ?: 0
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: loadDataFromSettings: Loaded frequencyGap: $frequencyGap, lastShown: $lastBackToBackShown"
            )
        } catch (jsonException: Exception) {
            Logger.e(
                "Feature:",
                "BackToBack: BackToBackAds: loadDataFromSettings: Error parsing JSON:",
                jsonException
            )
        }
    }

    /**
     * Serializes frequencyGap and lastBackToBackShown inside the launched block, so the values
     * written are those current when the block runs. A null gap is left out of the JSON, and
     * loadDataFromSettings reads that back as null. The mutex serializes only the putString calls
     * from this instance.
     */
    private fun saveDataToSettings() {
        ExecutorUtil.launchDefault({
            try {
                val settingDb = DataBaseHelper.getInstance().primitiveSettings
                val keyToSave = "b2b_data_$actualGamePlacement"

                // Build a JsonObject with the data to store
                val serializableJsonString = buildJsonObject {
                    frequencyGap?.let {
                        put(
                            "b2b_freq_gap" +
                                    actualGamePlacement,
                            JsonPrimitive(it)
                        )
                    }
                    put(
                        "b2b_last_shown" +
                                actualGamePlacement,
                        JsonPrimitive(lastBackToBackShown)
                    )
                }.toString()
                // Save the serialized string into settings
                saveDataLock.withLock {
                    settingDb.putString(keyToSave, serializableJsonString)
                }
                Logger.d(
                    "Feature:",
                    "BackToBack: BackToBackAds: saveDataToSettings: " +
                            "Successfully saved frequencyGap: $frequencyGap, lastShown: $lastBackToBackShown"
                )
            } catch (jsonException: Exception) {
                Logger.e(
                    "Feature:",
                    "BackToBack: BackToBackAds: saveDataToSettings: Error saving data",
                    jsonException
                )
            }
        })
    }

    /**
     * Called when a placement passed without a back-to-back. It does nothing until the feature has
     * started. For example, a countdown of 3 reaches 0 after three calls, and the frequency-gap
     * check can pass from then on. It also sends availability tracking and counts the placement
     * toward today's impressions.
     */
    fun onBackToBackNotDisplayed() {
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: onBackToBackNotDisplayed: Called for gamePlacement: $actualGamePlacement"
        )
        if (isFeatureStarted) {
            val currentFrequencyGap = frequencyGap
            if (currentFrequencyGap != null && currentFrequencyGap > 0) {
                frequencyGap = currentFrequencyGap - 1
            }
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: onBackToBackNotDisplayed: Updated frequencyGap to: $frequencyGap"
            )
            // Count placements since the last back-to-back
            lastBackToBackShown = lastBackToBackShown + 1
            // Save the data back to settings
            saveDataToSettings()
            sendBackToBackAvailability()
            minImpsToday = minImpsToday + 1
        }
    }

    /**
     * Recounts loaded units first, because that call also refreshes maxCpmOfExcludedNetwork and
     * maxCpmOfBackToBack for checkExcludedCpm. It then runs the runtime checks in config order and
     * returns false at the first failure. The gamePlacement argument is only used in logs.
     */
    fun canShowBackToBackAds(gamePlacement: Int): Boolean {
        Logger.d(
            "Feature:", "BackToBack: BackToBackAds: canShowBackToBack: " +
                    "Checking for gamePlacement - $gamePlacement"
        )
        // Check if the feature has started
        if (!isFeatureStarted) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: canShowBackToBack: Feature not enabled for gamePlacement: $gamePlacement"
            )
            return false
        }

        // Get total available ad units
        val totalAvailable = getTotalLoadedAdUnits(gamePlacement)
        val totalLoadedAdUnits = totalAvailable.first
        val excludedLoadedUnits = totalAvailable.second
        Logger.d(
            "Feature:", "BackToBack: BackToBackAds: canShowBackToBack: " +
                    "Total loaded ad units - $totalLoadedAdUnits, " +
                    "excluded loaded units - $excludedLoadedUnits"
        )

        // Check runtime eligibility checks
        placementCheckConfig.runtimeEligibilityChecks.forEach { check ->
            if (!evaluateRuntimeEligibility(check, totalLoadedAdUnits, excludedLoadedUnits)) {
                Logger.d(
                    "Feature:",
                    "BackToBack: BackToBackAds: canShowBackToBack: Check $check failed for gamePlacement: $gamePlacement"
                )
                return false
            }
        }

        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: canShowBackToBack: All checks passed, returning true"
        )
        return true
    }

    /**
     * Averages revenue per impression across the stored history of the requesting placement and of
     * the back-to-back placement, then scales it to CPM. For example, 20 entries summing to 0.1
     * plus 5 entries summing to 0.05 give 0.15 / 25 * 1000 = 6.0. With no history, it returns 0.0.
     */
    private fun getAverageCpmForGamePlacement(gamePlacement: Int): Double {
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: getAverageCpmForGamePlacement: Getting average cpm for ad type - $gamePlacement"
        )

        val placementData =
            AdmonMediation
                .instance
                .featureController
                .historicalClient.getRevenueCache(
                    -1,
                    gamePlacement,
                    -1,
                    25,
                )


        val b2bPlacementData =
            PrebidUtils
                .getHistoricalClient(AdmonMediation)
                .getRevenueCache(
                    -1,
                    backToBackGamePlacement,
                    -1,
                    25,
                )


        val totalImps = placementData.size + b2bPlacementData.size
        val totalRevenue = placementData.sum() + b2bPlacementData.sum()

        val avgCpm = if (totalImps > 0) {
            (totalRevenue / totalImps) * 1000
        } else {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: getAverageCpmForGamePlacement: No impressions found, returning 0.0"
            )
            0.0
        }

        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: getAverageCpmForGamePlacement: avgCpm = $avgCpm"
        )
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: getAverageCpmForGamePlacement: placementData = $placementData"
        )
        Logger.d(
            "Feature:", "BackToBack: BackToBackAds: getAverageCpmForGamePlacement: " +
                    "b2bPlacementData = $b2bPlacementData"
        )
        return avgCpm
    }

    /**
     * Returns the count of loaded eligible units and the count of those on excluded networks. As
     * side effects, it rebuilds the highest excluded CPM and the top two non-excluded CPMs. Units
     * with no mapped name, no ad unit, or not loaded are skipped and not counted.
     */
    private fun getTotalLoadedAdUnits(gamePlacement: Int): Pair<Int, Int> {
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: getTotalLoadedAdUnits: Getting total loaded units for ad type - $gamePlacement"
        )
        var totalLoadedAdUnits = 0
        var excludedLoadedUnits = 0
        // Reset on each call, so values from a previous request cannot leak into this one's
        // excluded-CPM check.
        maxCpmOfExcludedNetwork = 0.0
        maxCpmOfBackToBack = mutableListOf(0.0, 0.0)

        val rvMultiplier = backToBackAdsRuntime.rvMultiplier
        Logger.d(
            "Feature:", "BackToBack: BackToBackAds: getTotalLoadedAdUnits: " +
                    "Eligible ad units - ${backToBackAdsRuntime.eligibleAdUnits.size}"
        )
        backToBackAdsRuntime.eligibleAdUnits.forEach { adUnitName ->
            val actualAdUnitName =
                AdmonMediation.instance.mediation.getPlacementNameForRuntimeName(adUnitName)
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: getTotalLoadedAdUnits: actualAdUnitName = $actualAdUnitName"
            )
            if (actualAdUnitName.isEmpty()) {
                Logger.d(
                    "Feature:",
                    "BackToBack: BackToBackAds: getTotalLoadedAdUnits: " +
                            "No actual ad unit name found for runtime name: $adUnitName"
                )
                return@forEach
            }
            AdmonMediation.instance.mediation
                .getAdUnitForName(actualAdUnitName)
                ?.let { adUnit ->
                    if (!adUnit.loaded) {
                        return@forEach
                    }
                    var adjustedCpm = adUnit.cpm
                    // Only interstitial configs scale rewarded units. For example, a rewarded CPM
                    // of 10 with an rvMultiplier of 0.6 is compared as 6.
                    if (placementCheckConfig.applyRvMultiplier && rvMultiplier != null &&
                        adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED
                    ) {
                        adjustedCpm *= rvMultiplier
                    }
                    totalLoadedAdUnits++
                    // highest excluded cpm logic and max cpm logic
                    val loadedNetwork = adUnit.loadedNetwork.lowercase(Locale.ROOT)
                    val loadedNetworkAbbreviation =
                        MediationUtil.getNetworkAbbreviation(
                            loadedNetwork
                        )
                    val excludedNetworks = backToBackAdsRuntime.excludeNetworks
                    // A first entry of "-1" turns exclusion off. A network with no abbreviation is
                    // never excluded.
                    if (excludedNetworks != null && excludedNetworks.isNotEmpty() &&
                        excludedNetworks[0] != "-1" &&
                        loadedNetworkAbbreviation != "" &&
                        excludedNetworks.contains(loadedNetworkAbbreviation)
                    ) {
                        Logger.d(
                            "Feature:", "BackToBack: BackToBackAds: " +
                                    "getTotalLoadedAdUnits: Excluding placement $actualAdUnitName " +
                                    "from network ${adUnit.loadedNetwork}"
                        )
                        // Track highest CPM from excluded network
                        maxCpmOfExcludedNetwork = max(maxCpmOfExcludedNetwork, adjustedCpm)
                        excludedLoadedUnits++
                    } else {
                        // Keeps the two largest values in one pass. For example, CPMs 5, 8 and 3
                        // give [5,0], then [8,5], and 3 leaves [8,5] unchanged.
                        if (adjustedCpm > maxCpmOfBackToBack[0]) {
                            maxCpmOfBackToBack[1] = maxCpmOfBackToBack[0]
                            maxCpmOfBackToBack[0] = adjustedCpm
                        } else if (adjustedCpm > maxCpmOfBackToBack[1]) {
                            maxCpmOfBackToBack[1] = adjustedCpm
                        }
                        Logger.d(
                            "Feature:",
                            "BackToBack: BackToBackAds: getTotalLoadedAdUnits: Placement $actualAdUnitName is available, count: $totalLoadedAdUnits"
                        )
                        Logger.d(
                            "Feature:", "BackToBack: BackToBackAds: " +
                                    "highest excluded cpm = $maxCpmOfExcludedNetwork back to back cpm = $maxCpmOfBackToBack"
                        )
                    }
                }
        }
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: " +
                    "getTotalLoadedAdUnits: Final total loaded units - $totalLoadedAdUnits, " +
                    "excluded loaded units - $excludedLoadedUnits"
        )
        return Pair(totalLoadedAdUnits, excludedLoadedUnits)
    }

    /**
     * Builds (name, adjusted CPM) pairs for the loaded units among the given runtime names and
     * sorts them by CPM, highest first. Units that are not found or not loaded are dropped. When
     * shouldExcludeAdUnits is false, units on excluded networks are kept;
     * sendBackToBackAvailability uses that to report every loaded unit.
     */
    private fun sortEligibleAdUnits(
        adUnitsNames: List<String>,
        shouldExcludeAdUnits: Boolean
    ): Array<Pair<String, Double>> {
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: sortEligibleAdUnits: Starting sort for ${adUnitsNames.size} ad units"
        )
        val adUnitCpmPairs = mutableListOf<Pair<String, Double>>()
        val rvMultiplier = backToBackAdsRuntime.rvMultiplier
        val excludedNetworks = backToBackAdsRuntime.excludeNetworks

        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: sortEligibleAdUnits: RV multiplier: $rvMultiplier"
        )

        // Get CPM for each ad unit supported from admon
        adUnitsNames.forEach { adUnitRuntimeName ->
            val actualAdUnitName =
                AdmonMediation.instance.mediation.getPlacementNameForRuntimeName(
                    adUnitRuntimeName
                )
            val adUnit = AdmonMediation.instance.mediation
                .getAdUnitForName(actualAdUnitName)
            if (adUnit == null) {
                Logger.d(
                    "Feature:", "BackToBack: BackToBackAds: " +
                            "sortEligibleAdUnits: Ad unit $actualAdUnitName not found"
                )
                return@forEach
            }
            if (!adUnit.loaded) {
                Logger.d(
                    "Feature:", "BackToBack: BackToBackAds: " +
                            "sortEligibleAdUnits: Ad unit $actualAdUnitName is not available"
                )
                return@forEach
            }

            // Check network exclusion
            val loadedNetwork = adUnit.loadedNetwork.lowercase(Locale.ROOT)
            val loadedNetworkAbbreviation =
                MediationUtil.getNetworkAbbreviation(
                    loadedNetwork
                )
            // A unit is kept when exclusion is off (null, empty or "-1" list), when its network
            // has no abbreviation, when its network is not listed, or when the caller asked to
            // keep excluded units.
            if (excludedNetworks == null || excludedNetworks.isEmpty() ||
                excludedNetworks[0] == "-1" ||
                loadedNetworkAbbreviation == "" ||
                !excludedNetworks.contains(loadedNetworkAbbreviation) ||
                !shouldExcludeAdUnits
            ) {
                var adjustedCpm = adUnit.cpm
                if (placementCheckConfig.applyRvMultiplier && rvMultiplier != null &&
                    adUnit.mediationAdType == MediationConstants.AD_TYPE_REWARDED
                ) {
                    adjustedCpm *= rvMultiplier
                    Logger.d(
                        "Feature:",
                        "BackToBack: BackToBackAds: sortEligibleAdUnits: " +
                                "Applied RV multiplier ($rvMultiplier) to $actualAdUnitName, " +
                                "CPM: $adjustedCpm"
                    )
                }
                adUnitCpmPairs.add(Pair(actualAdUnitName, adjustedCpm))
                Logger.d(
                    "Feature:",
                    "BackToBack: BackToBackAds: sortEligibleAdUnits: " +
                            "Added $actualAdUnitName with CPM $adjustedCpm"
                )
            } else {
                Logger.d(
                    "Feature:", "BackToBack: BackToBackAds: " +
                            "sortEligibleAdUnits: Excluding ad unit $actualAdUnitName " +
                            "from network $loadedNetworkAbbreviation"
                )
            }
        }

        // Sort by CPM descending
        val sortedEligibleUnits =
            adUnitCpmPairs.sortedByDescending { it.second }.toTypedArray()
        Logger.d(
            "Feature:",
            "BackToBack: BackToBackAds: sortEligibleAdUnits: Sorted size ${sortedEligibleUnits.size} eligible ad units"
        )
        Logger.d(
            "Feature:", "BackToBack: BackToBackAds: sortEligibleAdUnits: Sorted eligible ad units: " +
                    sortedEligibleUnits.joinToString { "${it.first}:${it.second}" }
        )
        return sortedEligibleUnits
    }

    /**
     * Sends completion tracking for one ad of the pair. An adCounter of 1 marks the first ad and
     * attaches its id, network and CPM; any other value is reported as the second ad, with no ad
     * data. The status is "force_close" if either force-close feature closed the ad, and
     * "user_close" otherwise.
     */
    fun sendBackToBackAdShownTracking(adUnitName: String, adCounter: Int) {
        val decisionMaker = AdmonMediation.instance.mediation.decisionMaker
        val adUnitForName = decisionMaker?.getAdUnitForAdUnitName(adUnitName)
        adUnitForName?.let { adUnit ->
            val placement = MediationUtil.getNameForGamePlacement(actualGamePlacement)
            val status = if (AdmonMediation.instance
                   .featureController.forceCloseV2.didForceCloseAd ||
                AdmonMediation.instance
                   .featureController.forceClose.didForceCloseAd()
            ) {
                "force_close"
            } else {
                "user_close"
            }
            val adData =
                if (adCounter == 1) "${adUnit.adUnitId}@${adUnit.loadedNetwork}@${adUnit.cpm}" else ""
            val eventName = if (adCounter == 1) "b2b_ads_first_ad_complete" else "b2b_ads_second_ad_complete"
            TrackingManager.instance.track(
                "ad_tracking_admon", placement, eventName, status, adData, "", ""
            )
        }
    }

    /**
     * Sends the view event for a played pair, with the trigger status, each ad's "id@network@cpm"
     * and the two force-close times. backToBackSeenToday is incremented before the units are
     * looked up, so it still counts when a unit is missing and no event is sent.
     */
    fun sendViewTracking(firstAdUnitName: String, secondAdUnitName: String) {
        // Handle first and second ads tracking
        backToBackSeenToday++

        val firstAdUnit = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(firstAdUnitName)
        val secondAdUnit = AdmonMediation.instance.mediation.decisionMaker!!.getAdUnitForAdUnitName(secondAdUnitName)
        if (firstAdUnit == null || secondAdUnit == null) {
            return
        }

        // Build tracking data and the force close times of both ads
        val condition = getLastTriggeredConditionStatus()
        val placement = MediationUtil.getNameForGamePlacement(actualGamePlacement)
        val firstAdData =
            "${firstAdUnit.adUnitId}@${firstAdUnit.loadedNetwork}@${firstAdUnit.cpm}"
        val secondAdData =
            "${secondAdUnit.adUnitId}@${secondAdUnit.loadedNetwork}@${secondAdUnit.cpm}"
        // Builds the key for forceCloseV2's time map as the back-to-back placement abbreviation,
        // "_", and the ad type abbreviation of each unit.
        val lawGroup1 =
            MediationConstants.PLACEMENT_TYPE_ABBREVIATIONS[backToBackGamePlacement] + "_" +
                    MediationConstants.AD_TYPE_ABBREVIATIONS[firstAdUnit.mediationAdType]
        val lawGroup2 =
            MediationConstants.PLACEMENT_TYPE_ABBREVIATIONS[backToBackGamePlacement] + "_" +
                    MediationConstants.AD_TYPE_ABBREVIATIONS[secondAdUnit.mediationAdType]
        val forceCloseFirstTimes =
            AdmonMediation.instance
                .featureController.forceCloseV2.placementsForceCloseTimeMap[lawGroup1]
        // The first ad takes entry 0 and the second ad takes entry 1 of their lists. An absent
        // list or entry is sent as "-1".
        val forceCloseTime1 = forceCloseFirstTimes?.getOrNull(0) ?: "-1"

        val forceCloseSecondTimes =
            AdmonMediation.instance
                .featureController.forceCloseV2.placementsForceCloseTimeMap[lawGroup2]
        val forceCloseTime2 = forceCloseSecondTimes?.getOrNull(1) ?: "-1"
        val forceCloseTimes = "$forceCloseTime1@$forceCloseTime2"
        TrackingManager.instance.track(
            "ad_tracking_admon", placement, "b2b_ads_view", condition,
            firstAdData, secondAdData, forceCloseTimes
        )
    }

    /**
     * Used when priorityLogicChange is on, and requires at least two sorted units. If the top unit
     * is not on a priority network, the top two stay in order. Otherwise, the best unit not on a
     * priority network goes first and the top unit goes second. For example, with [A priority, B
     * priority, C other], the result is C then A. If every unit is on a priority network, the top
     * two are kept.
     */
    private fun resolveBackToBackAdUnitPositions(
        sortedEligibleUnits: Array<Pair<String, Double>>
    ): Array<String> {
        val firstAdUnitName = sortedEligibleUnits[0].first
        val secondSortedAdUnitName = sortedEligibleUnits[1].first

        if (!isAdUnitLoadedOnPriorityNetwork(firstAdUnitName)) {
            return arrayOf(firstAdUnitName, secondSortedAdUnitName)
        }

        val index = sortedEligibleUnits.indices
            .firstOrNull { index ->
                index > 0 && !isAdUnitLoadedOnPriorityNetwork(sortedEligibleUnits[index].first)
            }

        return if (index != null) {
            val nextNetworkName = sortedEligibleUnits[index].first
            val firstName =
                if (nextNetworkName == firstAdUnitName) {
                    firstAdUnitName
                } else {
                    nextNetworkName
                }
            val secondName = if (firstName == firstAdUnitName) {
                secondSortedAdUnitName
            } else {
                firstAdUnitName
            }
            arrayOf(firstName, secondName)
        } else {
            arrayOf(firstAdUnitName, secondSortedAdUnitName)
        }
    }


    /**
     * Returns the names of the pair to show and sets shouldForceCloseBackToBackAd for the second
     * ad. The candidates come from the placement controller under multi-mediation, and from the
     * runtime's eligible units otherwise. Units on excluded networks are always dropped first.
     */
    fun getSortedEligibleAdUnits(placementController: PlacementController?): Array<String> {
        Logger.d(
            "Feature:", "BackToBack: BackToBackAds: getSortedEligibleAdUnits: " +
                    "Getting sorted eligible units for ad type $actualGamePlacement"
        )

        val sortedEligibleUnits = if (placementController != null && AdmonMediation.instance.mediation.isMultiMediationEnabled) {
            sortEligibleAdUnits(placementController.getAdUnitsToShow(), true)
        } else {
            sortEligibleAdUnits(backToBackAdsRuntime.eligibleAdUnits, true)
        }

        // With fewer than two candidates, the result holds zero or one name and the force-close
        // flag is set.
        if (sortedEligibleUnits.size < 2) {
            AdmonMediation.instance.applicationData.shouldForceCloseBackToBackAd = true
            return sortedEligibleUnits.map { it.first }.toTypedArray()
        }

        val firstAdUnit = sortedEligibleUnits[0]
        val secondAdUnit = sortedEligibleUnits[1]
        val priorityNetwork = backToBackAdsRuntime.priorityNetworks
        val isPriorityEnabled = !priorityNetwork.isNullOrEmpty()
        val isPriorityLogicChange =
            backToBackAdsRuntime.priorityLogicChange == true

        // With a priority list and no priority logic change, an ad loaded on a
        // priority network is moved to the second position
        val result = when {
            // The default branch swaps the pair whenever the top unit is on a priority network,
            // whatever the second unit's network. A priority unit therefore plays second. For
            // example, [A priority, B other] becomes B then A.
            !isPriorityEnabled -> arrayOf(firstAdUnit.first, secondAdUnit.first)
            isPriorityLogicChange -> resolveBackToBackAdUnitPositions(sortedEligibleUnits)
            else -> {
                val isFirstOnPriority = isAdUnitLoadedOnPriorityNetwork(firstAdUnit.first)
                val isSecondOnPriority = isAdUnitLoadedOnPriorityNetwork(secondAdUnit.first)
                if (isFirstOnPriority && isSecondOnPriority) {
                    arrayOf(secondAdUnit.first, firstAdUnit.first)
                } else if (isFirstOnPriority && !isSecondOnPriority) {
                    arrayOf(secondAdUnit.first, firstAdUnit.first)
                } else {
                    arrayOf(firstAdUnit.first, secondAdUnit.first)
                }
            }
        }

        // The second ad is left open only when its loaded network counts as priority. A missing
        // unit or network counts as not priority, so it is force-closed. With a "-1" priority
        // list, every found unit is left open.
        val isSecondAdUnitInPriority = result.getOrNull(1)
            ?.let { secondAdUnitName ->
                AdmonMediation.instance.mediation
                    .getAdUnitForName(secondAdUnitName)
                    ?.loadedNetwork
                    ?.let { loadedNetwork ->
                        getIsAdNetworkIsBasedOnPriority(loadedNetwork)
                    }
            }
            ?: false

        val shouldForceCloseSecond = !isSecondAdUnitInPriority
        AdmonMediation.instance.applicationData.shouldForceCloseBackToBackAd = shouldForceCloseSecond

        Logger.d(
            "Feature:", "BackToBack: BackToBackAds: getSortedEligibleAdUnits: " +
                    "first=${result.getOrNull(0)}, second=${result.getOrNull(1)}, forceCloseSecondAd=$shouldForceCloseSecond"
        )

        return result
    }

    /**
     * True when the network's abbreviation is in the exclude list. A null list, an empty list, a
     * list starting with "-1", or an empty abbreviation all give false.
     */
    private fun getIsNetworkBasedOnExclude(network: String): Boolean {
        val excludedNetworks = backToBackAdsRuntime.excludeNetworks ?: return false
        if (excludedNetworks.isNotEmpty() && excludedNetworks[0] != "-1") {
            val loadedNetwork = network.lowercase(Locale.ROOT)
            val loadedNetworkAbbreviation =
                MediationUtil.getNetworkAbbreviation(loadedNetwork)
            if (loadedNetworkAbbreviation.isNotEmpty() &&
                excludedNetworks.contains(loadedNetworkAbbreviation)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * A null or empty list means no network has priority, while a list starting with "-1" gives
     * every network priority. Otherwise, the lowercased network's abbreviation must be in the
     * list, and an empty abbreviation never matches.
     */
    fun getIsAdNetworkIsBasedOnPriority(network: String): Boolean {
        val priorityNetworks = backToBackAdsRuntime.priorityNetworks
        if (priorityNetworks == null || priorityNetworks.isEmpty()) {
            return false
        }

        if (priorityNetworks[0] == "-1") {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: getIsAdNetworkIsBasedOnPriority: all networks are priority (-1)"
            )
            return true
        }

        val loadedNetwork = network.lowercase(Locale.ROOT)
        val loadedNetworkAbbreviation =
            MediationUtil.getNetworkAbbreviation(loadedNetwork)
        if (loadedNetworkAbbreviation != "" &&
            priorityNetworks.contains(loadedNetworkAbbreviation)
        ) {
            Logger.d(
                "Feature:",
                "BackToBack: BackToBackAds: getIsAdNetworkIsBasedOnPriority: networks is in priority list"
            )
            return true
        }
        return false
    }

    /**
     * Looks up the unit through mediation. An unknown unit counts as not on a priority network.
     */
    private fun isAdUnitLoadedOnPriorityNetwork(adUnitName: String): Boolean {
        val loadedNetwork = AdmonMediation.instance.mediation
            .getAdUnitForName(adUnitName)
            ?.loadedNetwork
            ?: return false

        return getIsAdNetworkIsBasedOnPriority(loadedNetwork)
    }

    /**
     * Counts today's impressions (from midnight to now) for both placements inside the launched
     * block. The fields are written from that block, not before this method returns.
     */
    fun updateMinImpsToday() {
        ExecutorUtil.launchDefault({
            val roomDatabase = PrebidUtils.getHistoricalClient(AdmonMediation)
            val startDate = MediationUtil.getDMinusNthDayMidnightTimestamp(0)
            val enDate = MediationUtil.getCurrentTimestamp()
            minImpsToday = roomDatabase.getImpsCountLastNDays(-1, startDate, enDate, actualGamePlacement)
            // Back-to-back impressions stored today, so the day's count carries across sessions
            backToBackSeenToday = roomDatabase.getImpsCountLastNDays(-1, startDate, enDate, backToBackGamePlacement)
        })
    }

    fun sendBackToBackAvailability() {
        Logger.d("Feature:", "backtoback lastBackToBackShown = $lastBackToBackShown")
        val placement = MediationUtil.getNameForGamePlacement(actualGamePlacement)

        val rawList = backToBackAdsRuntime.eligibleAdUnits
        val sortedEligibleUnits = sortEligibleAdUnits(rawList, false)

        // Format available ad units for tracking: ad1#ad2@cpm1#cpm2
        val availableAdUnits = sortedEligibleUnits.joinToString("#") { it.first } + "@" +
                sortedEligibleUnits.joinToString("#") { it.second.toString() }

        // Ad units loaded on a priority network
        val priorityUnits = sortedEligibleUnits.filter { (adUnitName, _) ->
            val loadedNetwork =
                AdmonMediation.instance.mediation
                    .decisionMaker
                    ?.getAdUnitForAdUnitName(adUnitName)
                    ?.loadedNetwork
            loadedNetwork?.let { getIsAdNetworkIsBasedOnPriority(it) } == true
        }

        // Ad units loaded on an excluded network
        val excludeUnits = sortedEligibleUnits.filter { (adUnitName, _) ->
            val loadedNetwork =
                AdmonMediation.instance.mediation
                    .decisionMaker
                    ?.getAdUnitForAdUnitName(adUnitName)
                    ?.loadedNetwork
            loadedNetwork?.let { getIsNetworkBasedOnExclude(it) } == true
        }

        val completeBlock = priorityUnits.joinToString("#") { it.first } + "@" +
                priorityUnits.joinToString("#") { it.second.toString() }
        val excludeBlock = excludeUnits.joinToString("#") { it.first } + "@" +
                excludeUnits.joinToString("#") { it.second.toString() }

        // Get average CPM for the game placement
        val avgCpm = getAverageCpmForGamePlacement(actualGamePlacement)

        // Build data field as avgCpm@lastBackToBackShown
        val dataField = "$avgCpm@$lastBackToBackShown"

        // Send tracking event
        TrackingManager.instance.track(
            "ad_tracking_admon",
            placement,
            "b2b_ads_availability",
            availableAdUnits,
            completeBlock,
            excludeBlock,
            dataField
        )
    }

    /**
     * Placement check shared by callers that do not hold an instance.
     */
    companion object {
        /**
         * True only for the back-to-back interstitial and back-to-back rewarded placement
         * constants.
         */
        fun isBackToBackPlacement(gamePlacement: Int): Boolean {
            return gamePlacement == MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_IT ||
                    gamePlacement == MediationConstants.AD_GAME_PLACEMENT_BACK_TO_BACK_RV
        }
    }
}
