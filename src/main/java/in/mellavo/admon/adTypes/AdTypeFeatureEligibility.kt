/*
 * Decides, for one ad type, which sub-features are switched on by running a fixed list of checks
 * per sub-feature and keeping the results in a shared map. updateSubFeaturesEligibility rebuilds
 * the whole map from placementCheckConfig, stops each sub-feature at its first failing check and
 * reports the outcome to FeatureHealth. updateDynamicBidsEligibility can only turn the dynamic-bid
 * flag on, and it does so in a background coroutine. Checks are routed through
 * evaluateSubFeatureEligibility to per-feature evaluators, which read thresholds from runtime and,
 * for impression counts, from the historical client's revenue cache.
 */
package `in`.mellavo.admon.adTypes

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.util.EligibilityCheckResult
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import kotlin.math.max
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Encapsulates per-[adType] feature eligibility evaluation.
 *
 * Responsible for:
 * - Evaluating multi-AdUnit, dynamic-bid, and VI-init sub-feature eligibility via [runtime]
 * - Running calendar-day and impression-count eligibility checks
 * - Maintaining thread-safe eligibility state via [eligibilityLock]
 * - Emitting health check records to [FeatureHealth]
 *
 * @param adType     type of ad unit this object handles.
 * @param runtime    runtime accessor satisfying [AdTypeRuntime].
 */
class AdTypeFeatureEligibility(
        private val adType: Int,
        private val runtime: AdTypeRuntime
) {
    private val TAG = "AdTypeController"
    /**
     * Minimum number of revenue-cache entries needed for IMP_COUNT to pass, and also the floor on
     * how many impressions are requested from the cache.
     */
    private val MIN_HISTORIC_IMPRESSION_COUNT = 5

    /**
     * logValue appears in logs and forms the suffix of the FeatureHealth feature name, for example
     * "AdType_3_dynamicBidsEligibility".
     */
    enum class SubFeatures(val logValue: String) {
        MULTI_AD_UNIT_ELIGIBILITY("multiAdUnitEligibility"),
        DYNAMIC_BIDS_ELIGIBILITY("dynamicBidsEligibility"),
        VI_INIT_ELIGIBILITY("viInitEligibility")
    }

    enum class EligibilityChecks {
        CALENDAR_DAY,
        IMP_COUNT
    }

    // Thread-safe access to subFeatureEligibility
    private val eligibilityLock = Mutex()
    @Volatile private var subFeatureEligibility: Map<SubFeatures, Boolean> = emptyMap()

    // Which checks each sub-feature runs, per ad type (1 = IT, 3 = RV, 4 = AO)
    private val placementCheckConfig: Map<SubFeatures, List<EligibilityChecks>> by lazy {
        // Checks run in list order and stop at the first failure, so a failing CALENDAR_DAY skips
        // IMP_COUNT and its revenue-cache work. Ad types that match no branch get an empty map,
        // which leaves every sub-feature ineligible.
        when (adType) {
            1 -> mapOf(
                SubFeatures.MULTI_AD_UNIT_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY),
                SubFeatures.DYNAMIC_BIDS_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY, EligibilityChecks.IMP_COUNT)
            )

            3 -> mapOf(
                SubFeatures.MULTI_AD_UNIT_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY),
                SubFeatures.DYNAMIC_BIDS_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY, EligibilityChecks.IMP_COUNT),
                SubFeatures.VI_INIT_ELIGIBILITY to listOf(EligibilityChecks.CALENDAR_DAY)
            )

            // An empty check list means the loop in updateSubFeaturesEligibility has nothing to
            // fail, so this sub-feature is marked eligible without any condition.
            4 -> mapOf(SubFeatures.MULTI_AD_UNIT_ELIGIBILITY to emptyList())

            else -> emptyMap()
        }
    }

    /**
     * Checks if the sub-feature is eligible thread-safely.
     */
    fun getSubFeatureEligibility(subFeature: SubFeatures): Boolean {
        // A sub-feature missing from the map, whether it was never evaluated or is not configured
        // for this ad type, reads as false.
        return subFeatureEligibility[subFeature] ?: false
    }

    /**
     * Returns at once if the flag is already on, and otherwise only ever writes true. The flag is
     * set asynchronously, so it is not yet updated when this call returns, and a later full update
     * can set it back to false.
     */
    fun updateDynamicBidsEligibility() {
        if (getSubFeatureEligibility(SubFeatures.DYNAMIC_BIDS_ELIGIBILITY))
            return
        ExecutorUtil.launchDefault {
            // If this ad type's config has no dynamic-bid entry, the flag is left alone. Unlike
            // the full update, failures here are not sent to FeatureHealth.
            val checks = placementCheckConfig[SubFeatures.DYNAMIC_BIDS_ELIGIBILITY] ?: return@launchDefault
            for (eligibilityCheck in checks) {
                if (evaluateSubFeatureEligibility(SubFeatures.DYNAMIC_BIDS_ELIGIBILITY, eligibilityCheck).passed.not()) {
                    return@launchDefault
                }
            }
            Logger.d(
                "Mediation:",
                logPrefix +
                    " updateSubFeaturesEligibility - " +
                    SubFeatures.DYNAMIC_BIDS_ELIGIBILITY.logValue +
                    " enabled"
            )
            // plus builds a new map that keeps the other entries, which preserves the rule of
            // replacing the whole map.
            eligibilityLock.withLock {
                subFeatureEligibility = subFeatureEligibility.plus(SubFeatures.DYNAMIC_BIDS_ELIGIBILITY to true)
            }
        }
    }

    /**
     * Suspends during the impression check. Results are collected in a local map first, so readers
     * never see a half-built set of flags.
     */
    suspend fun updateSubFeaturesEligibility() {
        Logger.d("Mediation:", "$logPrefix updateSubFeaturesEligibility - Starting sub-features eligibility update")

        val newEligibilityMap = mutableMapOf<SubFeatures, Boolean>()

        placementCheckConfig.forEach { (subFeature, checks) ->
            Logger.d("Mediation:", "$logPrefix updateSubFeaturesEligibility - Checking ${subFeature.logValue} eligibility")

            // Because the loop breaks at the first failure, each builder holds at most one entry
            // with an "@" separator, for example "imps_eligibility@" with the value "3@".
            var passed = true
            val reasonsStringBuilder = StringBuilder()
            val reasonsValueStringBuilder = StringBuilder()
            for (eligibilityCheck in checks) {
                val eligibilityCheckResult =
                    evaluateSubFeatureEligibility(subFeature, eligibilityCheck)

                if (eligibilityCheckResult.passed.not()) {
                    reasonsStringBuilder.append(eligibilityCheckResult.reason + "@")
                    reasonsValueStringBuilder.append(eligibilityCheckResult.reasonValue + "@")
                    passed = false
                    break
                }
            }

            // For ad type 3 this gives "AdType_3_multiAdUnitEligibility".
            val subFeatureTag = featureTag + "_" + subFeature.logValue
            // Called for every configured sub-feature, whether it passes or fails. On a pass, both
            // reason strings are empty.
            FeatureHealth.checkEligibility(
                featureName = subFeatureTag,
                eligibilityStatus = passed,
                eligibilityReason = reasonsStringBuilder.toString(),
                eligibilityReasonValue = reasonsValueStringBuilder.toString()
            )

            if (!passed) {
                Logger.w(
                    "Feature:",
                    "$logPrefix updateSubFeaturesEligibility - ${subFeature.logValue} not eligible: $reasonsStringBuilder reasonValue: $reasonsValueStringBuilder"
                )
                newEligibilityMap[subFeature] = false
            } else {
                Logger.d("Mediation:", "$logPrefix updateSubFeaturesEligibility - ${subFeature.logValue} enabled")
                newEligibilityMap[subFeature] = true
            }
        }

        // Thread-safe atomic update of the entire map
        eligibilityLock.withLock {
            // toMap copies the map into a read-only one, so the local mutable builder cannot leak
            // into shared state.
            subFeatureEligibility = newEligibilityMap.toMap()
        }
        // This reads the field outside the lock, so the logged map may already reflect a later
        // update.
        Logger.d(
            "Mediation:",
            "$logPrefix updateSubFeaturesEligibility - Sub-features eligibility update completed: $subFeatureEligibility"
        )
    }

    /**
     * The when covers every enum value, so no else branch is needed.
     */
    private suspend fun evaluateSubFeatureEligibility(subFeature: SubFeatures, eligibilityCheck: EligibilityChecks): EligibilityCheckResult {
        return when (subFeature) {
            SubFeatures.MULTI_AD_UNIT_ELIGIBILITY -> {
                evaluateMultiAdUnitEligibility(eligibilityCheck)
            }

            SubFeatures.DYNAMIC_BIDS_ELIGIBILITY -> {
                evaluateDynamicBidsEligibility(eligibilityCheck)
            }

            SubFeatures.VI_INIT_ELIGIBILITY -> {
                evaluateViInitEligibility(eligibilityCheck)
            }
        }
    }

    private fun evaluateMultiAdUnitEligibility(eligibilityCheck: EligibilityChecks): EligibilityCheckResult {
        // Any check other than CALENDAR_DAY fails with "Wrong eligibility check" and the check
        // name as the value, so the config must pair this sub-feature only with CALENDAR_DAY.
        return when (eligibilityCheck) {
            EligibilityChecks.CALENDAR_DAY -> {
                // If runtime returns null, the pair [-1, -1] is passed instead.
                FeatureUtil.checkCalendarDay(runtime.getPayerNonPayerMinDiff() ?: listOf(-1, -1))
            }

            else -> EligibilityCheckResult(passed = false, reason = "Wrong eligibility check", reasonValue = eligibilityCheck.toString())
        }
    }

    /**
     * Evaluates eligibility for dynamic bids sub-feature
     */
    private suspend fun evaluateDynamicBidsEligibility(eligibilityCheck: EligibilityChecks): EligibilityCheckResult {
        return when (eligibilityCheck) {
            EligibilityChecks.CALENDAR_DAY -> {
                FeatureUtil.checkCalendarDay(runtime.getPayerNonPayerMinDiff() ?: listOf(-1, -1))
            }

            EligibilityChecks.IMP_COUNT -> {
                checkImpCount()
            }
        }
    }

    private fun evaluateViInitEligibility(eligibilityCheck: EligibilityChecks): EligibilityCheckResult {
        return when (eligibilityCheck) {
            EligibilityChecks.CALENDAR_DAY -> {
                // Uses a different threshold source than the other calendar checks, and that
                // source has no null fallback.
                FeatureUtil.checkCalendarDay(runtime.getPayerEligibleDiffForVi())
            }

            else -> EligibilityCheckResult(passed = false, reason = "Wrong eligibility check", reasonValue = eligibilityCheck.toString())
        }
    }

    /**
     * Fails when runtime has no configured impression count. Otherwise it prepares the historical
     * revenue cache and judges the number of entries it returns.
     */
    private suspend fun checkImpCount(): EligibilityCheckResult {
        val imps = runtime.getPriceHistImps()

        if (imps == null) {
            return EligibilityCheckResult(
                passed = false,
                reason = "imps_eligibility",
                reasonValue = "price hist imps is null"
            )
        }

        // Requests at least five impressions: a configured 2 becomes 5, while 20 stays 20. The
        // cache is initialised before it is read.
        val maxImps = max(MIN_HISTORIC_IMPRESSION_COUNT, imps)

        // Initialize historical revenue cache
        AdmonMediation.historicalClient()
            .initializeRevenueCache(adType, maxImps, -1, -1)

        val revenueCache = AdmonMediation.historicalClient()
            .getRevenueCache(adType, -1, -1, maxImps)

        val currentImps = revenueCache.size

        // Only the cache size decides the result, not imps. For example, imps 20 with 7 entries
        // passes, while 4 entries fails with reasonValue "4".
        return if (currentImps < MIN_HISTORIC_IMPRESSION_COUNT) {
            EligibilityCheckResult(
                passed = false,
                reason = "imps_eligibility",
                reasonValue = currentImps.toString()
            )
        } else {
            EligibilityCheckResult(passed = true)
        }
    }

    private val featureTag: String
        get() = "AdType_" + adType.toString()

    /**
     * Recomputed on every access, so it reflects the current multi-mediation flag on
     * AdmonMediation.instance each time it is logged.
     */
    private val logPrefix: String
        get() = "$TAG: ${when (adType) { MediationConstants.AD_TYPE_INTERSTITIAL -> "IT"; MediationConstants.AD_TYPE_REWARDED -> "RV"; MediationConstants.AD_TYPE_APP_OPEN -> "AO"; else -> "UNKNOWN" }} (${if (AdmonMediation.instance.mediation.isMultiMediationEnabled) "Multi" else "Single"}):"
}
