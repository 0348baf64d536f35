/*
 * Decides which interstitial caching behaviours are switched on, and computes ceil and floor CPM
 * bids from a rolling cache of recent interstitial revenues. initialize joins three runtime config
 * strings with "##" and parses them into ITCachingV3Runtime, then updateEligibility checks the
 * runtime id and country. It then runs the multiple-interstitial check (which leads into dynamic
 * bids and the revenue cache load), the rewarded-as-interstitial check and the backfill check,
 * each reported to FeatureHealth. The enabled flags and the @Volatile revenueCache are shared
 * state: updateRevenueCache appends to the cache, and getAdLoadedBucketData reads a sorted copy of
 * it. Both return early until dynamic bids is enabled and the cache is loaded.
 */
package `in`.mellavo.admon.mediation.max.feature.interstitial.itCachingV3

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.DeviceUtil
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlin.math.roundToInt

/**
 * Exposes eligibility flags and runtime tuning values to callers; within this class the flags are
 * only ever set to true, never back to false.
 */
class ITCachingV3 : FeatureInterface {

    /**
     * Set by updateEligibility as soon as the runtime id is non-negative, before the country
     * check, so it can be true while every sub-feature flag stays false.
     */
    var isFeatureEnabled = false
        private set

    /**
     * Becomes true only inside updateDynamicBidsEligibility; both getAdLoadedBucketData and
     * updateRevenueCache do nothing until this and the cache flag are set.
     */
    var isDynamicBidsEnabled = false
        private set

    var isMultipleInterstitialsEnabled = false
        private set

    var isRewardedVideoInclusionEnabled = false
        private set

    var isRewardedVideoBackfillInclusionEnabled = false
        private set

    /**
     * Stays 0.0 unless rewarded-video inclusion passes; then it holds the payer or non-payer entry
     * of payerMultiplierForRv.
     */
    var rewardedVideoInclusionMultipliers = 0.0
        private set

    val timeToInitialize: Int
        get() {
            val timeToInit = itCachingV3Runtime.timeToInitialize

            // A runtime value of -1 means unset, and 30 is used instead; any other value,
            // including 0, is returned as is.
            return if(timeToInit == -1) 30 else timeToInit
        }

    /**
     * Set only after initializeRevenueCache stores the list; it stays false if that load throws,
     * which keeps bucket data returning null even with dynamic bids on.
     */
    @Volatile
    private var isRevenueCacheInitialized = false

    /**
     * Ordered so the end is the most recent revenue; it is always replaced by a new list, never
     * mutated, so a reader holding the old reference sees a stable list.
     */
    @Volatile
    private var revenueCache = emptyList<Double>()

    /**
     * -1 marks "not computed yet"; the maxInterstitialAdUnits getter fills it on first read.
     */
    private var maxInterstitialAdUnitsForMemory = -1

    /**
     * Minimum stored record count used by the dynamic-bids check and both reload CPM thresholds;
     * below it those paths fall back.
     */
    private val minHistoricImpressionCount = 5

    private val itCachingV3Runtime = ITCachingV3Runtime()

    /**
     * Returned by getAdLoadedBucketData; CPM bounds are carried as strings, and trackingData joins
     * average CPM, floor strategy, floor multiplier, ceil strategy and ceil multiplier with "@".
     */
    data class ITCachingV3BucketData(
        val bucket: Int,
        val cpmCeil: String,
        val cpmFloor: String,
        val reloadCap: Int,
        val trackingData: String
    )

    /**
     * Pre calculate max interstitial ad unit count for the memory
     */
    private fun getMaxInterstitialAdUnitsForMemory(): Int {
        val availableMemory = DeviceUtil.getAvailableMemory().toInt()

        // minMemoryBucket is scanned in order and the last index whose threshold is at or below
        // available memory wins; the loop stops at the first larger threshold, so thresholds are
        // expected ascending. Example: thresholds [1000, 2000, 4000] and 2500 available select
        // index 1.
        var foundBucket = -1
        for(i in itCachingV3Runtime.minMemoryBucket.indices) {
            if(availableMemory < itCachingV3Runtime.minMemoryBucket[i]) {
                break
            }

            foundBucket = i
        }

        // Memory below the first threshold, or an empty threshold list, yields a single ad unit.
        if(foundBucket == -1) {
            return 1
        }

        // Relies on maxInterstitialAdUnitsBucket having an entry for every selectable
        // minMemoryBucket index.
        val responseValue = itCachingV3Runtime.maxInterstitialAdUnitsBucket[foundBucket]

        Logger.d("Mediation: Max: Feature:", "ITCachingV3: getMaxInterstitialAdUnitsForMemory - availableMemory=${availableMemory}, selectedBucket=$foundBucket, maxAdUnits=$responseValue")

        return responseValue
    }

    /**
     * Initialize revenue cache with the most recent interstitial impressions
     */
    private suspend fun initializeRevenueCache() {
        try {
            val historicalClient = AdmonMediation.getInstance().featureController.historicalClient

            val ad_type = 1
            val n = itCachingV3Runtime.priceHistImps
            // Fetches at most priceHistImps revenues, the same cap updateRevenueCache trims to.
            val recentRevenues = historicalClient.getRevenueLatestNImps(ad_type, n).toList()

            // The fetched order is reversed before storing, because updateRevenueCache appends at
            // the end and trims from the front, so the list end is treated as newest.
            revenueCache = recentRevenues.reversed()
            // The list is written before the volatile flag, so any thread that reads the flag as
            // true also sees the loaded list.
            isRevenueCacheInitialized = true

            Logger.d("Mediation: Max: Feature:", "ITCachingV3: Revenue cache initialized with ${recentRevenues.size} impressions & revenueCache = $revenueCache")
        } catch (e: Exception) {
            // Any failure is only logged; dynamic bids stays enabled but bucket data keeps
            // returning null.
            Logger.e("Feature:", "ITCachingV3: initializeRevenueCache exception", e)
        }
    }

    /**
     * Updates multiple interstitial eligibility
     */
    private suspend fun updateMultipleInterstitialEligibility() {
        Logger.d("Mediation: Max: Feature:", "ITCachingV3: updateMultipleInterstitialEligibility")

        var isEligible = true
        val reasonKeys = StringBuilder()
        val reasonValues = StringBuilder()

        // payer eligibility
        var diff = itCachingV3Runtime.payerEligibleDiff

        // The only multiple-interstitial check is payer eligibility against payerEligibleDiff;
        // failures add an "@"-terminated key and value to the reason strings.
        if(!FeatureUtil.isPayerEligibleDiffEligible(diff)) {
            isEligible = false
            reasonKeys.append("calendar_day@")
            reasonValues.append(AdmonMediation.getInstance().applicationData.calendarDay).append("@")
        }

        // Health is reported whether or not the check passed, with empty reason strings on
        // success.
        FeatureHealth.checkEligibility("ITCachingV3_MI", isEligible, reasonKeys.toString(), reasonValues.toString())

        if(!isEligible) {
            // don't proceed since we need to early exit further eligibilities
            return
        }

        isMultipleInterstitialsEnabled = true

        Logger.d("Mediation: Max: Feature:", "ITCachingV3: multiple interstitials feature enabled")

        // Dynamic bids, and with it the revenue cache, is only evaluated once multiple
        // interstitials is enabled.
        updateDynamicBidsEligibility()
    }

    /**
     * Update reload ad units such that every interstitial ad_unit_id looks like interstitial_0
     */
    private fun updateReloadAdUnits() {
        for(i in itCachingV3Runtime.reloadAdUnits.indices) {
            // Rewrites the runtime list in place; replace swaps every occurrence, so "IT0" becomes
            // "interstitial_0" and "RV2" becomes "VIDEO_2". The new text contains neither "IT" nor
            // "RV", so running this again leaves entries unchanged.
            val adUnitId = itCachingV3Runtime.reloadAdUnits[i].replace("IT", "interstitial_").replace("RV", "VIDEO_")

            itCachingV3Runtime.reloadAdUnits[i] = adUnitId
        }
    }

    /**
     * Updates rewarded video as interstitial eligibility
     */
    private suspend fun updateRewardedVideoAsInterstitialEligibility() {
        Logger.d("Mediation: Max: Feature:", "ITCachingV3: updateRewardedVideoAsInterstitialEligibility")

        var isEligible = true

        val reasonKeys = StringBuilder()
        val reasonValues = StringBuilder()

        // payer eligibility for rv
        val isPayer = PrebidUtils.isPayer(AdmonMediation.Companion)
        // 0 for payers and 1 otherwise; it indexes every per-payer pair in the runtime used below.
        val payerIndex = if(isPayer) 0 else 1

        val endMidnightUtcTime = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
        val startMidnightUtcTime = MediationUtil.getDMinusNthDayMidnightTimestamp(14)

        // The same start and end timestamps are used for DAU days and all four impression counts,
        // so every per-day rate shares one window.
        val dau_n_days = AdmonMediation.getInstance().featureController.historicalClient.getDauDaysLastNDays(startMidnightUtcTime, endMidnightUtcTime)

        val interstitialImpsCount = PrebidUtils.historicalClient(AdmonMediation.Companion).getImpsCountLastNDays(MediationConstants.AD_TYPE_INTERSTITIAL, startMidnightUtcTime, endMidnightUtcTime)

        val rewardedImpsCount = PrebidUtils.historicalClient(AdmonMediation.Companion).getImpsCountLastNDays(MediationConstants.AD_TYPE_REWARDED, startMidnightUtcTime, endMidnightUtcTime)

        val interstitialPlacementImpsCount =  PrebidUtils.historicalClient(AdmonMediation.Companion).getPlacementImpsCountLastNDays(MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL, startMidnightUtcTime, endMidnightUtcTime)

        val rewardedPlacementImpsCount =  PrebidUtils.historicalClient(AdmonMediation.Companion).getPlacementImpsCountLastNDays(MediationConstants.AD_GAME_PLACEMENT_REWARDED, startMidnightUtcTime, endMidnightUtcTime)

        // Each rate divides by DAU days and falls to 0.0 when there are none, avoiding division by
        // zero. Example: 42 rewarded impressions over 7 DAU days gives 6.0.
        val interstitialImpsPerDauDay = if(dau_n_days > 0) interstitialImpsCount.toDouble() / dau_n_days.toDouble() else 0.0

        val rewardedImpsPerDauDay = if(dau_n_days > 0) rewardedImpsCount.toDouble() / dau_n_days.toDouble() else 0.0

        val interstitialPlacementImpsPerDauDay = if(dau_n_days > 0) interstitialPlacementImpsCount.toDouble() / dau_n_days.toDouble() else 0.0

        val rewardedPlacementImpsPerDauDay = if(dau_n_days > 0) rewardedPlacementImpsCount.toDouble() / dau_n_days.toDouble() else 0.0

        // Rewarded-to-interstitial placement ratio, for example 30 over 60 gives 0.5; -1.0 marks
        // no interstitial placement impressions and always fails the ratio check below.
        val placement_impressions = if(interstitialPlacementImpsCount > 0) rewardedPlacementImpsCount.toDouble() / interstitialPlacementImpsCount.toDouble() else -1.0

        if(!FeatureUtil.isPayerEligibleDiffEligible(itCachingV3Runtime.payerEligibleDiffForRv)) {
            isEligible = false
            reasonKeys.append("calendar_day@")
            reasonValues.append(AdmonMediation.getInstance().applicationData.calendarDay).append("@")
        }

        // Strictly greater than: DAU days equal to the minimum fail.
        val impsEligibilityForRv = (dau_n_days > itCachingV3Runtime.minW2eDauDaysForRv[payerIndex])

        if(!impsEligibilityForRv) {
            isEligible = false
            reasonKeys.append("dau_days@")
            reasonValues.append(dau_n_days).append("@")
        }

        var maxAvgCheck = 0.0

        var rvImpsEligibility : Boolean

        // A -1.0 limit for rewarded placements selects the all-rewarded rate against
        // maxAvgW2eDauDaysForRv; any other value compares the rewarded placement rate against it.
        // Both need the rate strictly below the limit, and maxAvgCheck records whichever limit
        // applied, for tracking.
        if(itCachingV3Runtime.maxAvgRvPlacementDauDayForRv[payerIndex] == -1.0) {
            rvImpsEligibility = (rewardedImpsPerDauDay < itCachingV3Runtime.maxAvgW2eDauDaysForRv[payerIndex])
            maxAvgCheck = itCachingV3Runtime.maxAvgW2eDauDaysForRv[payerIndex]
        } else {
            rvImpsEligibility = (rewardedPlacementImpsPerDauDay < itCachingV3Runtime.maxAvgRvPlacementDauDayForRv[payerIndex])
            maxAvgCheck = itCachingV3Runtime.maxAvgRvPlacementDauDayForRv[payerIndex]
        }

        // rvToItRatio[0] is the ratio limit, and rvToItRatio[1] is the combining operator, stored
        // as a double and truncated to an int below.
        var w2RatioCheck = ((placement_impressions != -1.0) && (placement_impressions < itCachingV3Runtime.rvToItRatio[0]))

        val rvToItOperator = itCachingV3Runtime.rvToItRatio[1].toInt()

        // RV -> IT: -1 only imps check, 0 AND, any other value OR
        when(rvToItOperator) {
            -1 -> {
                if(!rvImpsEligibility) {
                    isEligible = false

                    reasonKeys.append("imps_eligibility@")
                    reasonValues.append(rvImpsEligibility).append("@")
                }
            }

            0 -> {
                if(!rvImpsEligibility || !w2RatioCheck) {
                    isEligible = false

                    reasonKeys.append("imps_eligibility@")
                    reasonValues.append(rvImpsEligibility).append("AND").append(w2RatioCheck).append("@")
                }
            }

            else -> {
                // Either check alone is enough here. Example: a rewarded rate above its limit but
                // a placement ratio of 0.5 under a limit of 0.8 still passes.
                if(!rvImpsEligibility && !w2RatioCheck) {
                    isEligible = false

                    reasonKeys.append("imps_eligibility@")
                    reasonValues.append(rvImpsEligibility).append("OR").append(w2RatioCheck).append("@")
                }
            }
        }

        // Records actual DAU days against the required minimum, joined with "@".
        val resultData = "${dau_n_days}@${itCachingV3Runtime.minW2eDauDaysForRv[payerIndex]}"

        // Tracking payload order: rewarded and interstitial rates, rewarded and interstitial
        // placement rates, applied limit, placement ratio, operator.
        val trackReason = StringBuilder()
            .append("$rewardedImpsPerDauDay@$interstitialImpsPerDauDay")
            .append("@").append("$rewardedPlacementImpsPerDauDay@$interstitialPlacementImpsPerDauDay")
            .append("@").append("$maxAvgCheck@$placement_impressions@$rvToItOperator")
            .toString()

        val configReason = "${PrebidUtils.isPayer(AdmonMediation.Companion)}@${PrebidUtils.getCalendarDay(AdmonMediation.Companion)}"
        // The tracking event is sent whether the check passed or failed, before the health report
        // and the early exit.
        AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "rv_in_it_eligibility", isEligible.toString(), resultData, trackReason, configReason)

        FeatureHealth.checkEligibility("ITCachingV3_RV_AS_IT", isEligible, reasonKeys.toString(), reasonValues.toString())

        if(!isEligible) {
            // don't proceed since we need to early exit further eligibilities
            return
        }

        isRewardedVideoInclusionEnabled = true
        // Uses the same payerIndex as the limits above, so the multiplier matches the payer group
        // that was checked.
        rewardedVideoInclusionMultipliers = itCachingV3Runtime.payerMultiplierForRv[payerIndex]

        Logger.d("Mediation: Max: Feature:", "ITCachingV3: rewarded video as interstitial feature enabled")
    }

    /**
     * Updates rewarded video backfill as interstitial eligibility
     */
    private fun updateRewardedVideoBackfillAsInterstitialEligibility() {
        Logger.d("Mediation: Max: Feature:", "ITCachingV3: updateRewardedVideoBackfillAsInterstitialEligibility")

        var isEligible = true

        val reasonKeys = StringBuilder()
        val reasonValues = StringBuilder()

        // payer eligibility for vi
        val diff = itCachingV3Runtime.payerEligibleDiffForVi

        // Backfill inclusion depends only on payer eligibility against its own diff; unlike the
        // rewarded check it sends no tracking event and needs no history.
        if(!FeatureUtil.isPayerEligibleDiffEligible(diff)) {
            isEligible = false

            reasonKeys.append("calendar_day@")
            reasonValues.append(AdmonMediation.getInstance().applicationData.calendarDay).append("@")
        }

        FeatureHealth.checkEligibility("ITCachingV3_VI_AS_IT", isEligible, reasonKeys.toString(), reasonValues.toString())

        if(!isEligible) {
            // don't proceed since we need to early exit further eligibilities
            return
        }

        isRewardedVideoBackfillInclusionEnabled = true

        Logger.d("Mediation: Max: Feature:", "ITCachingV3: rewarded video backfill as interstitial feature enabled")
    }

    /**
     * Picks a bucket from the number of loaded interstitials, then derives a CPM ceiling and floor
     * from the revenue cache and that bucket's multipliers. Returns null when dynamic bids or the
     * cache are not ready, no bucket matches, the cache is empty, or anything throws.
     */
    fun getAdLoadedBucketData(): ITCachingV3BucketData? {
        Logger.d("Feature:", "ITCachingV3: getAdLoadedBucketData")

        // dynamic bids must be enabled and the revenue cache ready
        if (!isDynamicBidsEnabled || !isRevenueCacheInitialized) {
            return null
        }

        try {
            // A null decision maker throws here and the catch below turns that into null; a
            // missing controller counts as 0 loaded.
            val loadedCount = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.maxController?.interstitialAdTypeLoadedCount ?: 0

            var foundBucket = -1
            // adLoadedBuckets holds ascending loaded-count thresholds; the last one at or below
            // loadedCount wins. Example: [0, 2, 4] with 3 loaded selects bucket 1; a count below
            // the first threshold returns null.
            for(i in itCachingV3Runtime.adLoadedBuckets.indices) {
                if(itCachingV3Runtime.adLoadedBuckets[i] > loadedCount) {
                    break
                }

                foundBucket = i
            }

            if(foundBucket == -1) {
                return null
            }

            // sort a copy of the cache
            val sortedRevenueCache = mutableListOf<Double>().apply { addAll(revenueCache) }
            // Sorting a copy keeps the shared, time-ordered cache intact; ascending order is
            // needed for the percentile lookups.
            sortedRevenueCache.sort()

            // edge case
            if (sortedRevenueCache.isEmpty()) {
                return null
            }

            val ceilMultiplier = itCachingV3Runtime.bucketCeilMultiplier[foundBucket]
            val floorMultiplier = itCachingV3Runtime.bucketFloorMultiplier[foundBucket]
            
            // Calculate average CPM
            val averageCpm = (sortedRevenueCache.average() * 1000)

            // Calculate ceil CPM
            var cpmCeil = "1000.0"
            var ceilStrategy = ""
            var ceilValue = ""
            
            // With fewer than two ceil multipliers the ceiling stays "1000.0" and both ceil
            // tracking fields stay empty.
            if (ceilMultiplier.size >= 2) {
                // Each percentile rounds size times the fraction and takes the element one below
                // that rank. Example: 20 entries give ranks 16, 17 and 18, so sorted indexes 15,
                // 16 and 17.
                val index80 = (sortedRevenueCache.size * 0.8).roundToInt()
                val percentile80 = if (index80 > 0) sortedRevenueCache[index80 - 1] * 1000 else 0.0

                val index85 = (sortedRevenueCache.size * 0.85).roundToInt()
                val percentile85 = if (index85 > 0) sortedRevenueCache[index85 - 1] * 1000 else 0.0

                val index90 = (sortedRevenueCache.size * 0.9).roundToInt()
                val percentile90 = if (index90 > 0) sortedRevenueCache[index90 - 1] * 1000 else 0.0

                val percentileCpm= (percentile80 + percentile85 + percentile90) / 3

                val ceilStrategy1 = ceilMultiplier[0] * averageCpm
                val ceilStrategy2 = ceilMultiplier[1] * percentileCpm

                // The larger ceiling wins and ties go to cm2. Example: average 2.0, percentile
                // mean 3.0 and multipliers [2.0, 1.5] give 4.0 against 4.5, so cm2 at 4.5.
                if (ceilStrategy1 > ceilStrategy2) {
                    cpmCeil = ceilStrategy1.toString()
                    ceilStrategy = "cm1"
                    ceilValue = ceilMultiplier[0].toString()
                } else {
                    cpmCeil = ceilStrategy2.toString()
                    ceilStrategy = "cm2"
                    ceilValue = ceilMultiplier[1].toString()
                }

                Logger.d("Mediation: Max: Feature:", "ITCachingV3: updateDynamicBids: ceil - $cpmCeil percentileValue - $percentile80 averageCpm - $averageCpm")
            }
            
            // Calculate floor CPM
            val maxInterstitialCpm = AdmonMediation.getInstance().mediation.singleMediationDecisionMaker!!.maxController?.interstitialAdTypeMaxLoadedCpm ?: 0.0
            var cpmFloor = "0.0"
            var floorValue = ""
            var floorStrategy = ""

            // With fewer than two floor multipliers the floor stays "0.0" and its tracking fields
            // stay empty.
            if (floorMultiplier.size >= 2) {
                floorStrategy = "fm1"

                if (maxInterstitialCpm == 0.0) {
                    cpmFloor = (floorMultiplier[0] * averageCpm).toString()
                    floorValue = floorMultiplier[0].toString()

                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: updateDynamicBids: floor - $cpmFloor averageCpm - $averageCpm")
                } else {
                    val floorStrategy1 = floorMultiplier[0] * averageCpm
                    val floorStrategy2 = floorMultiplier[1] * maxInterstitialCpm

                    // The lower floor wins and ties go to fm2. Example: average 2.0, max loaded
                    // 5.0 and multipliers [0.5, 0.3] give 1.0 against 1.5, so fm1 at 1.0.
                    if (floorStrategy1 < floorStrategy2) {
                        cpmFloor = floorStrategy1.toString()
                        floorValue = floorMultiplier[0].toString()
                    } else {
                        cpmFloor = floorStrategy2.toString()
                        floorValue = floorMultiplier[1].toString()
                        floorStrategy = "fm2"
                    }

                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: updateDynamicBids: floor - $cpmFloor maxInterstitialCpm - $maxInterstitialCpm averageCpm - $averageCpm")
                }
            }
            
            // Indexing by the bucket is valid because dynamic bids is only enabled after
            // adLoadedBuckets, both multiplier lists and this list were checked to be the same
            // size.
            val reloadCap = itCachingV3Runtime.bucketReloadCap[foundBucket]
            val trackingData = "$averageCpm@$floorStrategy@$floorValue@$ceilStrategy@$ceilValue"

            return ITCachingV3BucketData(foundBucket, cpmCeil, cpmFloor, reloadCap, trackingData)
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "ITCachingV3: getAdLoadedBucketData exception",
                e
            )

            return null
        }
    }

    // Getters
    val floorSwitch: Boolean
        get() = itCachingV3Runtime.floorSwitch == 1

    val localTimeFloorModifier: List<Pair<Pair<Int, Int>, Double>>
        get() = itCachingV3Runtime.localTimeFloorModifier

    val maxInterstitialAdUnits: Int
        get() {
            // Calculate and cache the result if not done yet
            if (maxInterstitialAdUnitsForMemory == -1) {
                // Computed from the memory available at first read, then reused for the life of
                // this object.
                maxInterstitialAdUnitsForMemory = getMaxInterstitialAdUnitsForMemory()
            }

            return maxInterstitialAdUnitsForMemory
        }

    val minFloorSwitchForRv: Boolean
        get() = itCachingV3Runtime.minFloorSwitchForRv == 1

    val minMemoryAvailable: Int
        get() = itCachingV3Runtime.minMemoryAvailable

    val reloadAdUnitCount: Int
        get() = itCachingV3Runtime.reloadAdUnitCount

    val reloadAdUnits: List<String>
        get() = itCachingV3Runtime.reloadAdUnits

    /**
     * Returns 0.0 until at least five interstitial records exist; otherwise reloadCpmThreshold
     * times the average of the last priceHistImps revenues as CPM. Example: threshold 0.8 and
     * average 0.002 give 0.8 times 2.0, which is 1.6.
     */
    suspend fun getReloadCpmThresholdForIt(): Double {
        val recordCount = PrebidUtils.historicalClient(AdmonMediation.Companion).getRecordCountForAdType(MediationConstants.AD_TYPE_INTERSTITIAL)

        if(recordCount < minHistoricImpressionCount) {
            return 0.0
        }

        val price10Imps = PrebidUtils.historicalClient(AdmonMediation.Companion).getAverageRevenueOfLastNImpressions(1, itCachingV3Runtime.priceHistImps) * 1000

        return itCachingV3Runtime.reloadCpmThreshold * price10Imps
    }

    /**
     * Same rule as the interstitial threshold, but counted over rewarded records and averaged with
     * ad type 3.
     */
    suspend fun getReloadCpmThresholdForRv(): Double {
        val recordCount = PrebidUtils.historicalClient(AdmonMediation.Companion).getRecordCountForAdType(MediationConstants.AD_TYPE_REWARDED)

        if(recordCount < minHistoricImpressionCount) {
            return 0.0
        }

        val price10Imps = PrebidUtils.historicalClient(AdmonMediation.Companion).getAverageRevenueOfLastNImpressions(3, itCachingV3Runtime.priceHistImps) * 1000

        return itCachingV3Runtime.reloadCpmThreshold * price10Imps
    }

    val reloadNotShownCooldown: Int
        get() = itCachingV3Runtime.reloadNotShownCooldown

    val retryTimeGap: List<Int>
        get() = itCachingV3Runtime.retryTimeGap

    override suspend fun initialize() {
        Logger.d("Mediation: Max: Feature:", "ITCachingV3: initialize")

        // Eligibility is never evaluated when the runtime fails to load or parse, so every flag
        // stays false.
        if(!loadRuntime()) {
            return
        }

        updateEligibility()
    }

    override fun loadRuntime(): Boolean {
        val runtime1 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_caching_inter_set1")

        val runtime2 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_caching_inter_set2")

        val runtime3 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_caching_inter_set3")

        // All three config parts must be valid strings; one missing part disables loading
        // entirely.
        if(!MediationUtil.isValidString(runtime1) || !MediationUtil.isValidString(runtime2) || !MediationUtil.isValidString(runtime3)) {
            return false
        }

        // The parts are joined in fixed order with "##" and parsed as one string; the health
        // report gets both the raw string and the parsed runtime's text.
        val runtime = "$runtime1##$runtime2##$runtime3"

        val runtimeParsed = itCachingV3Runtime.loadRuntime(runtime)

        FeatureHealth.checkRuntime("ITCachingV3", runtimeParsed, runtime, itCachingV3Runtime.toString())

        return runtimeParsed
    }

    /**
     * Runs every check and collects all failure reasons before reporting: payer diff, at least
     * five interstitial records, and per-bucket lists all matching adLoadedBuckets in size.
     * Public, so it can also be called apart from the multiple-interstitial path.
     */
    suspend fun updateDynamicBidsEligibility() {

        Logger.d("Mediation: Max: Feature:", "ITCachingV3: updateDynamicBidsEligibility")

        var isEligible = true

        val reasonKeys = StringBuilder()
        val reasonValues = StringBuilder()

        // payer eligibility
        val diff = itCachingV3Runtime.payerEligibleDiff

        if(!FeatureUtil.isPayerEligibleDiffEligible(diff)) {
            isEligible = false

            reasonKeys.append("calendar_day@")
            reasonValues.append(AdmonMediation.getInstance().applicationData.calendarDay).append("@")
        }

        // has minimum required historical data
        val imps = PrebidUtils.historicalClient(AdmonMediation.Companion).getRecordCountForAdType(MediationConstants.AD_TYPE_INTERSTITIAL)

        if (imps < minHistoricImpressionCount) {
            isEligible = false
            reasonKeys.append("imps_eligibility@")
            reasonValues.append(imps).append("@")
        }

        // sanity check for the runtime
        val adLoadedBucketsSize = itCachingV3Runtime.adLoadedBuckets.size
        // This size check is what lets getAdLoadedBucketData index all four lists with one bucket
        // number.
        if (adLoadedBucketsSize != itCachingV3Runtime.bucketCeilMultiplier.size ||
            adLoadedBucketsSize != itCachingV3Runtime.bucketFloorMultiplier.size ||
            adLoadedBucketsSize != itCachingV3Runtime.bucketReloadCap.size) {

            isEligible = false
            reasonKeys.append("runtime_invalid@")
            reasonValues.append(adLoadedBucketsSize).append("@")
        }

        FeatureHealth.checkEligibility("ITCachingV3_DB", isEligible, reasonKeys.toString(), reasonValues.toString())

        if(!isEligible) {
            // don't proceed since we need to early exit further eligibilities
            return
        }

        isDynamicBidsEnabled = true

        Logger.d("Mediation: Max: Feature:", "ITCachingV3: dynamic bids feature enabled")

        // The cache is loaded only after the flag is set, so updateRevenueCache calls made before
        // the load finishes are still ignored by its cache flag.
        initializeRevenueCache()
    }

    /**
     * Gate order: runtime variant, then country, then the three sub-feature checks, then the
     * reload ad unit rewrite.
     */
    override suspend fun updateEligibility() {
        Logger.d("Mediation: Max: Feature:", "ITCachingV3: updateEligibility")

        var isEligible = true

        val reasonKeys = StringBuilder()
        val reasonValues = StringBuilder()

        // runtime variant
        if (itCachingV3Runtime.runtimeId < 0) {
            isEligible = false

            reasonKeys.append("runtime_variant@")
            reasonValues.append(itCachingV3Runtime.runtimeId).append("@")
        }

        FeatureHealth.checkEligibility("ITCachingV3", isEligible, reasonKeys.toString(), reasonValues.toString())

        if(!isEligible) {
            // feature is not enabled, early exit
            return
        }

        isFeatureEnabled = true

        Logger.d("Mediation: Max: Feature:", "ITCachingV3: feature enabled")

        // exclude countries
        val excludeCountries = itCachingV3Runtime.excludeCountry
        val country = AdmonMediation.getInstance().applicationData.cachedCountryCode
        // A country is excluded when listed; a list holding exactly one "1" excludes every country
        // code other than "us".
        val isExcludeCountry = excludeCountries.contains(country) || (excludeCountries.size == 1 && excludeCountries[0] == "1" && country != "us")

        // Sent before the exclusion exit, carrying the country and the exclusion result.
        AdmonMediation.getInstance().mediation.trackAd("multiple_interstitials", "country_eligibility", "true", country, isExcludeCountry.toString(), "")

        // isFeatureEnabled stays true for excluded countries while every sub-feature flag stays
        // false.
        if(isExcludeCountry) {
            return
        }

        // These three checks run in sequence and each runs whatever the others decided.
        updateMultipleInterstitialEligibility()

        updateRewardedVideoAsInterstitialEligibility()

        updateRewardedVideoBackfillAsInterstitialEligibility()

        // Ad unit names are rewritten only when the runtime asks for reload ad units.
        if(itCachingV3Runtime.reloadAdUnitCount > 0) {
            updateReloadAdUnits()
        }
    }

    /**
     * Appends a revenue to the cache, keeping at most priceHistImps entries
     */
    fun updateRevenueCache(revenue: Double) {
        // Revenues arriving before dynamic bids is on and the cache is loaded are dropped, not
        // queued.
        if (!isDynamicBidsEnabled || !isRevenueCacheInitialized) {
            return
        }

        // Builds a new list so readers of the old reference are unaffected, then drops the oldest
        // entries down to priceHistImps. Example: a cap of 10 and a full cache of 10 plus one new
        // revenue drop the first entry.
        var newCache = revenueCache + revenue

        if (newCache.size > itCachingV3Runtime.priceHistImps) {
            newCache = newCache.drop(newCache.size - itCachingV3Runtime.priceHistImps)
        }

        revenueCache = newCache

        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Revenue cache updated, size=${revenueCache.size} revenueCache=$revenueCache")
    }
}
