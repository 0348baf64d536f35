/*
 * Computes a per-user CPM ceiling and floor for banner ads from the CPMs of recent banner
 * impressions, and keeps the inputs for that across sessions. initialize has to run first. It
 * loads runtime settings from the config, restores the saved data, resets the daily impression
 * count on the first session of the day, merges the settings into the saved copy and checks
 * eligibility. Each banner impression then goes to updateBannerImpressionReceived, which files the
 * CPM under an impression-count bucket. It then either recomputes the values or checks whether
 * every bucket has enough impressions to enable the feature. Callers read the results from
 * cpmCeilToSet and cpmFloorToSet, and saveData writes the state back to a file.
 */
package `in`.mellavo.admon.mediation.max.feature.banner.priceCeilingBanner

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.health.FeatureHealth
import `in`.mellavo.admon.model.FeatureInterface
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.FileManager
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlin.math.roundToInt

/**
 * Holds two runtime objects. priceCeilingBannerRuntime is parsed from the config on each start.
 * The copy inside priceCeilingBannerData is saved with the user's data. Bucket lookups and
 * calculations mostly read the saved copy, so its bucket layout only changes when
 * updateSessionRuntime allows it.
 */
class PriceCeilingBanner : FeatureInterface {
    /**
     * Ceil value as text for callers to apply; updateEligibility sets it to an empty string when
     * the user is not eligible, and only this class writes it.
     */
    var cpmCeilToSet: String = ""
        private set
    /**
     * Floor value as text, set and cleared together with cpmCeilToSet.
     */
    var cpmFloorToSet: String = ""
        private set

    /**
     * Per-user state: flags, the daily impression count, per-bucket CPM lists and counts, current
     * ceil and floor and their buckets, and the saved runtime copy; loadData fills it and saveData
     * writes it.
     */
    private val priceCeilingBannerData = PriceCeilingBannerData()
    /**
     * Settings parsed from the current config in loadRuntime; updateSessionRuntime copies them
     * into the saved copy.
     */
    private val priceCeilingBannerRuntime = PriceCeilingBannerRuntime()

    /**
     * Order matters. A failed runtime load returns before any saved state is read.
     * updateSessionValues also has to run before updateEligibility, because it sets the saved
     * runtime copy that updateEligibility dereferences with !!.
     */
    override suspend fun initialize() {
        Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: initialize");
        val runtimeLoaded = this.loadRuntime()

        if(!runtimeLoaded){
            return;
        }

        this.loadData()
        this.updateSessionValues()
        this.updateEligibility()
    }

    /**
     * When the user is already eligible and enabled, this republishes the saved ceil and floor so
     * callers have values before the next impression. Otherwise it rechecks the runtime id and the
     * calendar day and reports each failing check to FeatureHealth.
     */
    override suspend fun updateEligibility() {
        Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: updateEligibility");

        if(this.priceCeilingBannerData.isFeatureEligible && this.priceCeilingBannerData.isFeatureEnabled){
            Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: feature eligible and enable")
            this.cpmCeilToSet = this.priceCeilingBannerData.currentCPMCeil.toString();
            this.cpmFloorToSet = this.priceCeilingBannerData.currentCPMFloor.toString();

            FeatureHealth.checkEligibility("PriceCeilingBanner", true, "", "");
        }
        else {
            // Reasons and their values are collected as '@'-terminated lists in matching order.
            // For example, both checks failing gives "runtime_variant@calendar_day@" and
            // "<runtimeId>@<calendarDay>@".
            var isEligible = true;
            val notEligibleString = StringBuilder();
            val notEligibleValues = StringBuilder();

            if(this.priceCeilingBannerRuntime.runtimeId < 0){
                isEligible = false;
                notEligibleString.append("runtime_variant@");
                notEligibleValues.append(this.priceCeilingBannerRuntime.runtimeId)
                notEligibleValues.append("@");
            }
            // Reads eligibleDayNum from the saved runtime copy, which updateSessionRuntime
            // refreshes from the config on every start.
            if(!FeatureUtil.isUserCalendarDayEligible(this.priceCeilingBannerData.priceCeilingBannerRuntime!!.eligibleDayNum)){
                isEligible = false;
                notEligibleString.append("calendar_day@");
                notEligibleValues.append(AdmonMediation.getInstance().applicationData.calendarDay)
                notEligibleValues.append("@");

            }

            FeatureHealth.checkEligibility("PriceCeilingBanner", isEligible, notEligibleString.toString(), notEligibleValues.toString());

            // Failing either check clears both outputs and both flags, so later impressions stop
            // at the isFeatureEligible check in updateBannerImpressionReceived after counting.
            if(!isEligible) {
                this.cpmCeilToSet = ""
                this.cpmFloorToSet = ""

                priceCeilingBannerData.isFeatureEligible = false
                priceCeilingBannerData.isFeatureEnabled = false

                return;
            }

            // Passing marks the user eligible but leaves isFeatureEnabled as it was; enabling
            // happens in updateEnabled once the bucket minimums are met.
            priceCeilingBannerData.isFeatureEligible = true;
            Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: feature eligible")
        }

    }

    /**
     * Recomputes the ceil and floor from the CPM list of the bucket that the current daily count
     * falls in. An invalid list or map returns early, and so does a caught exception. Either way
     * the outputs, currentCPMCeil and currentCPMFloor stay as they were.
     */
    private fun calculateValues() {
        if (!priceCeilingBannerData.isFeatureEligible || !priceCeilingBannerData.isFeatureEnabled) {
            return
        }
        Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: CalculateValues: calculateValues")
        try {
            val impBucketKey = getImpressionBucketKey(this.priceCeilingBannerData.userNumBannerImpsForTheDay)
            // The part before '_' is the bucket's lower bound and serves as the key into the
            // per-bucket runtime maps; "5_20" gives "5" and "20_#" gives "20".
            var bucketKeyToCheck = impBucketKey.split("_").toTypedArray()[0]
            Logger.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: userNumBannerImpsForTheDay - " + priceCeilingBannerData.userNumBannerImpsForTheDay + " impressionBucketKey - " + impBucketKey
            )
            // toMutableList returns a copy, so the sort below leaves the stored list in arrival
            // order, which the oldest-first trimming in updateBannerImpressionReceived relies on.
            val impressions: MutableList<Double>? =
                priceCeilingBannerData.bannerCPMPerImpressionForPCB.get(impBucketKey)?.toMutableList()
            if (MediationUtil.isValidList(impressions) == false) {
                Logger.e(
                    "Mediation: Max: Feature:",
                    "PriceCeilingBanner: Invalid cpm list received"
                )
                return
            }
            // Ascending order is needed for the index-based percentiles below.
            impressions!!.sort()
            Logger.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: impressions - " + impressions + " sortedImpressions - " + impressions
            )
            var sum = 0.0
            for (imp in impressions) {
                sum += imp
            }
            val cpmAverage: Double = sum / impressions.size
            Logger.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: cpmAverage - $cpmAverage"
            )
            // Two levels: the lower-bound key maps to a map from ceil-bucket key to a list whose
            // first two entries are the multipliers used below.
            val bannerCPMMultipliers =
                this.priceCeilingBannerData.priceCeilingBannerRuntime!!.bannerCPMMultipliers
            // Buckets without their own entry fall back to the "0" entry.
            if (!bannerCPMMultipliers.containsKey(bucketKeyToCheck)) {
                bucketKeyToCheck = "0"
            }
            val bucketBannerCPMMultipliers = bannerCPMMultipliers.get(
                bucketKeyToCheck
            )
            if (MediationUtil.isValidMap(bucketBannerCPMMultipliers) == false) {

                return
            }
            // Keys are taken in the map's iteration order, and the range search needs that order
            // to be ascending. The last key is the fallback when the average falls in no range.
            // With keys 0.5, 1.0 and 2.0, an average of 1.4 picks "1.0", while 3.0 and 0.2 both
            // pick "2.0".
            var keySet = ArrayList<Double>()
            for (keyValue in bucketBannerCPMMultipliers!!.keys) {
                keySet.add(keyValue.toDouble()) //keys are ceil buckets
            }
            val defaultCPMCeilBucket: Double = keySet[keySet.size - 1]
            // The bucket is kept as Double.toString text, so the later lookup in the bucket map
            // only matches keys written in that form, such as "1.0" rather than "1".
            var cpmCeilBucketToSet = defaultCPMCeilBucket.toString()
            for (i in 0 until keySet.size - 1) {
                if (cpmAverage >= keySet[i] && cpmAverage < keySet[i + 1]) {
                    cpmCeilBucketToSet = keySet[i].toString()
                    break
                }
            }
            // Compared before the new bucket is stored; a changed bucket forces a new ceil in the
            // refresh check further down.
            val cpmCeilBucketChanged =
                (priceCeilingBannerData.currentCPMCeilBucket != cpmCeilBucketToSet.toDouble())
            priceCeilingBannerData.currentCPMCeilBucket = cpmCeilBucketToSet.toDouble()
            Logger.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: cpmCeilBucketChanged - " + cpmCeilBucketChanged + " old - " + priceCeilingBannerData.currentCPMCeilBucket + " new - " + cpmCeilBucketToSet.toDouble()
            )

            // Approximate 88th to 90th percentiles: each index is the rounded rank, read 1-based.
            // For 100 CPMs this reads 0-based positions 87, 88 and 89. For 10 CPMs all three ranks
            // round to 9 and read position 8. An index of 0 leaves that term at 0.0.
            var p88 = 0.0
            val index88 = (impressions.size * 0.88).roundToInt()
            if (index88 > 0) {
                p88 = impressions[index88 - 1]
            }

            var p89 = 0.0
            val index89 = (impressions.size * 0.89).roundToInt()
            if (index89 > 0) {
                p89 = impressions[index89 - 1]
            }

            var p90 = 0.0
            val index90 = (impressions.size * 0.9).roundToInt()
            if (index90 > 0) {
                p90 = impressions[index90 - 1]
            }
            val ceilPercentileValue = (p88 + p89 + p90) / 3
            Logger.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: ceilPercentileValue - $ceilPercentileValue"
            )

            // Same entry as bucketBannerCPMMultipliers, looked up again with the same key.
            val bannerCPMMultipliersMap = bannerCPMMultipliers.get(bucketKeyToCheck)
            if (MediationUtil.isValidMap(bannerCPMMultipliersMap) == false) {
                return
            }
            val bannerCPMMultipliersList = bannerCPMMultipliersMap!!.get(cpmCeilBucketToSet)
            if (MediationUtil.isValidList(bannerCPMMultipliersList) == false) {
                return
            }
            // The larger of the two scaled values wins. For example, average 2.0, percentile value
            // 3.0 and multipliers [1.2, 1.1] give max(2.4, 3.3) = 3.3.
            val cpmCeilValueBeforeRefreshCheck = Math.max(
                bannerCPMMultipliersList!![0] * cpmAverage,
                ceilPercentileValue * bannerCPMMultipliersList[1]
            )
            // minCPMCeil is a lower bound on the ceil; continuing the example, a minCPMCeil of 1.0
            // leaves 3.3.
            val cpmCeilValue = Math.max(
                cpmCeilValueBeforeRefreshCheck,
                priceCeilingBannerData.priceCeilingBannerRuntime!!.minCPMCeil
            )
            Logger.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: cpmCeilValue - $cpmCeilValue"
            )

            // Same two-level layout as the ceil multipliers, keyed by lower bound and then by
            // floor bucket.
            val priceFloorCPMMultipliers =
                priceCeilingBannerData.priceCeilingBannerRuntime!!.priceFloorCPMMultipliers
            if (!priceFloorCPMMultipliers.containsKey(bucketKeyToCheck)) {
                bucketKeyToCheck = "0"
            }
            val bucketFloorCPMMultipliers =
                priceFloorCPMMultipliers[bucketKeyToCheck]

            if (MediationUtil.isValidMap(bucketFloorCPMMultipliers) == false) {
                return
            }
            // Same ascending range search as for the ceil, with the last key as fallback, over the
            // floor map's keys.
            keySet = ArrayList<Double>()
            for (keyValue in bucketFloorCPMMultipliers!!.keys) {
                keySet.add(keyValue.toDouble())
            }
            val defaultCPMFloorBucket: Double = keySet[keySet.size - 1]
            var cpmFloorBucketToSet: String? = defaultCPMFloorBucket.toString()
            for (i in 0 until keySet.size - 1) {
                if (cpmAverage >= keySet[i] && cpmAverage < keySet[i + 1]) {
                    cpmFloorBucketToSet = keySet[i].toString()
                    break
                }
            }

            val cpmFloorBucketChanged =
                (priceCeilingBannerData.currentCPMFloorBucket != cpmFloorBucketToSet!!.toDouble())
            priceCeilingBannerData.currentCPMFloorBucket = cpmFloorBucketToSet.toDouble()
            Logger.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: cpmFloorBucketChanged - " + cpmFloorBucketChanged + " old - " + priceCeilingBannerData.currentCPMFloorBucket + " new - " + cpmFloorBucketToSet.toDouble()
            )

            // Approximate 9th to 11th percentiles of the sorted list. For 100 CPMs this reads
            // 0-based positions 8, 9 and 10. For 10 CPMs all three round to 1 and read position 0.
            // With 4 or fewer CPMs every index rounds to 0, so floorPercentileValue is 0.0.
            var p9 = 0.0
            val index9 = (impressions.size * 0.09).roundToInt()
            if (index9 > 0) {
                p9 = impressions[index9 - 1]
            }

            var p10 = 0.0
            val index10 = (impressions.size * 0.1).roundToInt()
            if (index10 > 0) {
                p10 = impressions[index10 - 1]
            }

            var p11 = 0.0
            val index11 = (impressions.size * 0.11).roundToInt()
            if (index11 > 0) {
                p11 = impressions[index11 - 1]
            }
            val floorPercentileValue = (p9 + p10 + p11) / 3
            Logger.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: floorPercentileValue - $floorPercentileValue"
            )

            val priceFloorCPMMultipliersMap = priceFloorCPMMultipliers.get(bucketKeyToCheck)
            if (MediationUtil.isValidMap(priceFloorCPMMultipliersMap) == false) {
                return
            }
            val priceFloorCPMMultipliersList = priceFloorCPMMultipliersMap!!.get(cpmFloorBucketToSet)
            if (MediationUtil.isValidList(priceFloorCPMMultipliersList) == false) {
                return
            }

            // The smaller scaled value wins. For example, average 2.0, percentile value 0.5 and
            // multipliers [0.5, 1.0] give min(1.0, 0.5) = 0.5; with non-negative values and a
            // percentile value of 0.0, the floor is 0.0.
            val cpmFloorValueBeforeRefreshCheck = Math.min(
                cpmAverage * priceFloorCPMMultipliersList!![0],
                floorPercentileValue * priceFloorCPMMultipliersList[1]
            )
            // maxCPMFloor caps the floor from above; a cap of 0.8 leaves the 0.5 of the example
            // unchanged.
            val cpmFloorValue = Math.min(
                cpmFloorValueBeforeRefreshCheck,
                priceCeilingBannerData.priceCeilingBannerRuntime!!.maxCPMFloor
            )
            Logger.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: cpmFloorValue - $cpmFloorValue"
            )

            // keep the current ceil unless it is unset, its bucket changed or the new value left the refresh range

            if (priceCeilingBannerData.currentCPMCeil == 0.0 || cpmCeilBucketChanged ||
                (cpmCeilValue / priceCeilingBannerData.currentCPMCeil < 1 - priceCeilingBannerData.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage / 100 ||
                        cpmCeilValue / priceCeilingBannerData.currentCPMCeil > 1 + priceCeilingBannerData.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage / 100)
            ) {
                // Suppose cpmCeilRefreshPercentage / 100 equals 0.1 and the current ceil is 3.0. A
                // new value of 3.2 (ratio about 1.067) is then dropped and 3.4 (ratio about 1.133)
                // is taken. A current value of 0.0 counts as unset and short-circuits before the
                // division. Only a taken ceil is tracked, with the average and percentile value
                // attached.
                cpmCeilToSet = cpmCeilValue.toString()
                priceCeilingBannerData.currentCPMCeil = cpmCeilValue
                AdmonMediation.getInstance().mediation.trackAd(
                    "banner",
                    "price_ceiling_set",
                    cpmCeilToSet,
                    cpmAverage.toString(),
                    ceilPercentileValue.toString(),
                    AdmonMediation.getInstance().mediation.mediationData.getUserConfig().bannerUserType
                )
            } else {
                // The output is still written from the kept value, so cpmCeilToSet matches
                // currentCPMCeil after every run that reaches this point.
                cpmCeilToSet = priceCeilingBannerData.currentCPMCeil.toString()
            }

            // same check for the floor, using the ceil refresh percentage

            if (priceCeilingBannerData.currentCPMFloor == 0.0 || cpmFloorBucketChanged ||
                (cpmFloorValue / priceCeilingBannerData.currentCPMFloor < 1 - priceCeilingBannerData.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage / 100 ||
                        cpmFloorValue / priceCeilingBannerData.currentCPMFloor > 1 + priceCeilingBannerData.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage / 100)
            ) {
                // Unlike the ceil, a taken floor is stored without a tracking event.
                cpmFloorToSet = cpmFloorValue.toString();
                priceCeilingBannerData.currentCPMFloor = cpmFloorValue
            } else {
                cpmFloorToSet = priceCeilingBannerData.currentCPMFloor.toString()
            }

            Logger.d(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: CalculateValues: " + "cpmCeilToSet: " + cpmCeilToSet + " cpmFloorToSet: " + cpmFloorToSet
            )
        } catch (e: Exception) {
            Logger.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Error in calculation for price ceiling banner feature",
                e
            )
        }
    }

    /**
     * Called for each banner impression with its CPM. The daily count rises even for users who are
     * not eligible, so bucket placement reflects every impression of the day. The CPM and the
     * per-bucket count are only stored while the user is eligible.
     */
    fun updateBannerImpressionReceived(cpm: Double) {
        Logger.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: updateBannerImpressionReceived"
        )

        this.priceCeilingBannerData.userNumBannerImpsForTheDay++
        if (!this.priceCeilingBannerData.isFeatureEligible) {
            return
        }

        // Bucket for the count after this impression; with bounds printing as 0, 5 and 20, the
        // fifth impression gives "5_20".
        val impBucketKey =
            getImpressionBucketKey(this.priceCeilingBannerData.userNumBannerImpsForTheDay)
        // An existing list is changed in place and put back; a missing key starts a new list.
        var impressions: MutableList<Double>? =
            this.priceCeilingBannerData.bannerCPMPerImpressionForPCB[impBucketKey]
        if (impressions == null) {
            impressions = mutableListOf()
        }
        impressions.add(cpm)
        val bucketKeyToCheck = impBucketKey.split("_").toTypedArray()[0]

        // The window size is read by the lower-bound key; a missing entry stops here, before
        // counting and recalculation.
        val lastNumberCountForCPMCalculation = this.priceCeilingBannerData.priceCeilingBannerRuntime!!.lastNumBannerImpsForCPMCalculation[bucketKeyToCheck]
        if (lastNumberCountForCPMCalculation == null) {
            Logger.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Could not load lastNumBannerImpsForCPMCalculation runtime for impBucketKey"
            )
            return
        }

        // Keeps only the newest entries: with a window of 5 and 7 entries, the oldest 2 are
        // removed through the sublist view.
        if (impressions.size > lastNumberCountForCPMCalculation) {
            impressions.subList(0, impressions.size - lastNumberCountForCPMCalculation).clear()
        }
        this.priceCeilingBannerData.bannerCPMPerImpressionForPCB[impBucketKey] = impressions
        Logger.d(
            "Mediation: Max: Feature:",
            "PriceCeilingBanner: updateBannerImpressionReceived bannerCPMPerImpressionForPCB=" + this.priceCeilingBannerData.bannerCPMPerImpressionForPCB[impBucketKey] + " corresponding to impBucketKey=" + impBucketKey
        )
        // userBannerImpsFromEligibleDayForPCB counts stored impressions per bucket key, and
        // updateEnabled compares these counts with minBannerImpsFromEligibleDay.
        var key = impBucketKey
        var numBannerImpsRecord =
            this.priceCeilingBannerData.userBannerImpsFromEligibleDayForPCB[key]
        if (numBannerImpsRecord == null) {
            numBannerImpsRecord = 0
        }
        this.priceCeilingBannerData.userBannerImpsFromEligibleDayForPCB[key] = numBannerImpsRecord + 1
        // This key comes from the config runtime rather than the saved copy. After a config change
        // the CPM and its count are also filed under the new layout's key. When both keys are
        // equal this step is skipped, so nothing is counted twice.
        val impBucketKeyFromUserNumImpression =
            getImpressionBucketKeyFromRuntime(this.priceCeilingBannerData.userNumBannerImpsForTheDay)
        if (impBucketKeyFromUserNumImpression != impBucketKey) {
            var impressionsFromUserNumImpression: MutableList<Double>? =
                this.priceCeilingBannerData.bannerCPMPerImpressionForPCB[impBucketKeyFromUserNumImpression]
            if (impressionsFromUserNumImpression == null) {
                impressionsFromUserNumImpression = mutableListOf()
            }
            impressionsFromUserNumImpression.add(cpm)
            if (impressionsFromUserNumImpression.size > lastNumberCountForCPMCalculation) {
                impressionsFromUserNumImpression.subList(
                    0,
                    impressionsFromUserNumImpression.size - lastNumberCountForCPMCalculation
                ).clear()
            }
            this.priceCeilingBannerData.bannerCPMPerImpressionForPCB[impBucketKeyFromUserNumImpression] =
                impressionsFromUserNumImpression
            key = impBucketKeyFromUserNumImpression
            numBannerImpsRecord =
                this.priceCeilingBannerData.userBannerImpsFromEligibleDayForPCB[key]
            if (numBannerImpsRecord == null) {
                numBannerImpsRecord = 0
            }
            this.priceCeilingBannerData.userBannerImpsFromEligibleDayForPCB[key] =
                numBannerImpsRecord + 1
        }
        // An enabled feature recalculates right away; otherwise updateEnabled may enable it and
        // then calculate.
        if (priceCeilingBannerData.isFeatureEnabled) {
            calculateValues()
        } else {
            updateEnabled()
        }
    }

    /**
     * Enables the feature only when every bucket of the saved runtime has a recorded count at or
     * above its minimum, where a missing minimum counts as 0. A bucket that was never reached has
     * no record and blocks enabling even with a minimum of 0. For example, bounds 0 and 5 with
     * minimums 3 and 2 need "0_5" at 3 or more and "5_#" at 2 or more.
     */
    private fun updateEnabled(){
        Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: updateEnabled")
        val bannerRuntime = this.priceCeilingBannerData.priceCeilingBannerRuntime!!
        val bannerRuntimeImpressionBuckets = bannerRuntime.impressionBuckets
        try {
            var all = true
            // Keys are built the same way as in getImpressionBucketKey: consecutive bounds joined
            // by '_', and the last bound followed by "_#".
            for (i in bannerRuntimeImpressionBuckets.indices) {
                var impBucketKeyFromRuntime = bannerRuntimeImpressionBuckets[i]
                    .toString() + "_#"
                if (i < bannerRuntimeImpressionBuckets.size - 1) {
                    impBucketKeyFromRuntime = bannerRuntimeImpressionBuckets[i]
                        .toString() + "_" + bannerRuntimeImpressionBuckets[i + 1]
                        .toString()
                }
                if (this.priceCeilingBannerData.userBannerImpsFromEligibleDayForPCB
                        .containsKey(impBucketKeyFromRuntime)
                ) {
                    var numBannerImpsRecord =
                        this.priceCeilingBannerData.userBannerImpsFromEligibleDayForPCB[impBucketKeyFromRuntime]
                    if (numBannerImpsRecord == null) {
                        numBannerImpsRecord = 0
                    }

                    val bucketKeyToCheck = impBucketKeyFromRuntime.split("_").toTypedArray()[0]
                    var minBannerImpsForBucket =
                        bannerRuntime.minBannerImpsFromEligibleDay[bucketKeyToCheck]
                    if (minBannerImpsForBucket == null) {
                        minBannerImpsForBucket = 0
                    }
                    if (numBannerImpsRecord < minBannerImpsForBucket) {
                        all = false
                        break
                    }
                } else {
                    all = false
                    break
                }
            }

            // Also requires isFeatureEligible, so this step never enables a user who is not
            // eligible.
            this.priceCeilingBannerData.isFeatureEnabled = this.priceCeilingBannerData.isFeatureEligible && all

            if(this.priceCeilingBannerData.isFeatureEnabled){
                Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: feature enabled")
                this.calculateValues()
            }
        } catch (ex: java.lang.Exception) {
            Logger.e(
                "Mediation: Max: Feature:",
                "PriceCeilingBanner: Error in check enable for price ceiling banner feature",
                ex
            )
        }
    }

    /**
     * Only the daily count is reset; the per-bucket counts and CPM lists carry over between days.
     */
    private fun updateSessionValues(){
        Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: updateSessionValues")

        if(AdmonMediation.getInstance().applicationData.firstSessionOfTheDay) {
            this.priceCeilingBannerData.userNumBannerImpsForTheDay = 0
        }

        this.updateSessionRuntime()
    }

    /**
     * Merges the config runtime into the saved copy, and how much is copied depends on how far the
     * user has progressed.
     */
    private fun updateSessionRuntime(){
        Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: updateSessionRuntime")

        // With no saved copy, the saved data takes a reference to the config runtime object
        // itself, so the assignments below write onto that same object.
        if(this.priceCeilingBannerData.priceCeilingBannerRuntime == null){
            this.priceCeilingBannerData.priceCeilingBannerRuntime = this.priceCeilingBannerRuntime
        }


        // check is true when every bucket in the config runtime's layout has a count at or above
        // the saved minimum; the loop mirrors updateEnabled but walks
        // priceCeilingBannerRuntime.impressionBuckets.
        var check = true
        var bannerRuntimeImpressionBuckets = this.priceCeilingBannerRuntime.impressionBuckets
        for (i in bannerRuntimeImpressionBuckets.indices) {
            var impBucketKey = bannerRuntimeImpressionBuckets[i]
                .toString() + "_#"
            if (i < bannerRuntimeImpressionBuckets.size - 1) {
                impBucketKey = bannerRuntimeImpressionBuckets[i]
                    .toString() + "_" + bannerRuntimeImpressionBuckets[i + 1]
                    .toString()
            }
            if (this.priceCeilingBannerData.userBannerImpsFromEligibleDayForPCB
                    .containsKey(impBucketKey)
            ) {
                var numBannerImpsRecord =
                    this.priceCeilingBannerData.userBannerImpsFromEligibleDayForPCB[impBucketKey]
                if (numBannerImpsRecord == null) {
                    numBannerImpsRecord = 0
                }
                val bucketKeyToCheck = impBucketKey.split("_").toTypedArray()[0]

                var minBannerImpsForBucket =
                    this.priceCeilingBannerData.priceCeilingBannerRuntime!!.minBannerImpsFromEligibleDay[bucketKeyToCheck]
                if (minBannerImpsForBucket == null) {
                    minBannerImpsForBucket = 0
                }

                if (numBannerImpsRecord < minBannerImpsForBucket) {
                    check = false
                    break
                }
            } else {
                check = false
                break
            }
        }


        // copy the bucket settings when the feature is not enabled yet or every bucket is met
        if(!this.priceCeilingBannerData.isFeatureEnabled || check) {
            // An enabled user whose counts fall short of the new layout keeps the saved buckets,
            // window sizes and multipliers until the counts catch up.
            this.priceCeilingBannerData.priceCeilingBannerRuntime!!.impressionBuckets = this.priceCeilingBannerRuntime.impressionBuckets
            this.priceCeilingBannerData.priceCeilingBannerRuntime!!.minBannerImpsFromEligibleDay =
                this.priceCeilingBannerRuntime.minBannerImpsFromEligibleDay
            this.priceCeilingBannerData.priceCeilingBannerRuntime!!.lastNumBannerImpsForCPMCalculation = this.priceCeilingBannerRuntime.lastNumBannerImpsForCPMCalculation
            this.priceCeilingBannerData.priceCeilingBannerRuntime!!.bannerCPMMultipliers = this.priceCeilingBannerRuntime.bannerCPMMultipliers
            this.priceCeilingBannerData.priceCeilingBannerRuntime!!.priceFloorCPMMultipliers = this.priceCeilingBannerRuntime.priceFloorCPMMultipliers
        }
        // These scalar settings are copied on every start, whatever the enablement state.
        this.priceCeilingBannerData.priceCeilingBannerRuntime!!.eligibleDayNum = this.priceCeilingBannerRuntime.eligibleDayNum
        this.priceCeilingBannerData.priceCeilingBannerRuntime!!.cpmCeilRefreshPercentage = this.priceCeilingBannerRuntime.cpmCeilRefreshPercentage
        this.priceCeilingBannerData.priceCeilingBannerRuntime!!.minCPMCeil = this.priceCeilingBannerRuntime.minCPMCeil
        this.priceCeilingBannerData.priceCeilingBannerRuntime!!.maxCPMFloor = this.priceCeilingBannerRuntime.maxCPMFloor
    }

    /**
     * Serializes the state and overwrites the file, writing nothing if toJson yields an invalid
     * object. State changes stay in memory until a caller invokes this.
     */
    fun saveData(){
        Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: saveData")
        try {
            val priceCeilingBannerDataJSON = this.priceCeilingBannerData.toJson()

            if(MediationUtil.isValidJSONObject(priceCeilingBannerDataJSON)) {
                val fileName: String = this.getPcbFileName();
                FileManager.writeFile(fileName, priceCeilingBannerDataJSON.toString())
            }
        }
        catch (ex: java.lang.Exception) {
            Logger.e("Mediation: Max: Feature:", "PriceCeilingBanner: Could not parse data of saveData", ex)
        }
    }

    /**
     * The nested try logs a read failure and a parse failure separately, and in both cases
     * initialize carries on with what priceCeilingBannerData holds.
     */
    private fun loadData(){
        Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: loadData")
        try {
            val fileName: String = this.getPcbFileName();
            val text = FileManager.readFile(fileName)
            Logger.d("Mediation: Max: Feature:", "PriceCeilingBanner: loadData: loaded - "+text)
            try {
                // Text that fails isValidString skips parsing and leaves the data as it was.
                if(MediationUtil.isValidString(text)){
                    this.priceCeilingBannerData.parseJson(Json.parseToJsonElement(text).jsonObject)
                }
            }
            catch (ex: java.lang.Exception) {
                Logger.e("Data:", "PriceCeilingBanner: Could not parse data of loadData $text", ex)
            }
        }
        catch (ex: java.lang.Exception) {
            Logger.e("Mediation: Max: Feature:", "PriceCeilingBanner: Could not parse data of loadData", ex)
        }
    }

    /**
     * Picks the control and variant runtime names by platform, joins both values with "##" and
     * parses the result into priceCeilingBannerRuntime. If either value fails isValidString, it
     * returns false without reporting to FeatureHealth.
     */
    override fun loadRuntime(): Boolean {
        val control = AdmonMediation.getInstance().admonConfig.getRuntime(if (MediationUtil.isAndroid()) "ampcb_control" else "ampcb_control_ios")
        val variant = AdmonMediation.getInstance().admonConfig.getRuntime(if (MediationUtil.isAndroid()) "ampcb_var" else "ampcb_var_ios")
        if (MediationUtil.isValidString(control) && MediationUtil.isValidString(variant)){
            val runtimeLoadedString = control.plus("##").plus(variant)
            val runtimeLoaded = this.priceCeilingBannerRuntime.loadRuntime(runtimeLoadedString)

            FeatureHealth.checkRuntime("PriceCeilingBanner", runtimeLoaded, runtimeLoadedString, this.priceCeilingBannerRuntime.toString())

            return runtimeLoaded
        }

        return false

    }

    /**
     * Both flags must be set, the same test as the fast path in updateEligibility.
     */
    fun isFeatureEnabled(): Boolean {
        return this.priceCeilingBannerData.isFeatureEligible && this.priceCeilingBannerData.isFeatureEnabled
    }

    /**
     * Maps a count to its bucket key using the config runtime. The last bound followed by "_#" is
     * the default, which covers counts above the last bound and also counts below the first. With
     * bounds 1 and 5, a count of 0 gives "5_#" and a count of 3 gives "1_5". An empty bucket list
     * throws on the first lookup.
     */
    private fun getImpressionBucketKeyFromRuntime(impressionCount: Int): String {
        val runtimeBuckets = priceCeilingBannerRuntime.impressionBuckets
        var defaultImpressionBucketKey = runtimeBuckets[runtimeBuckets.size - 1].toString() + "_#"
        for (i in 0 until runtimeBuckets.size - 1) {
            if (impressionCount >= runtimeBuckets[i]!!.toInt() && impressionCount < runtimeBuckets[i + 1]!!.toInt()) {
                defaultImpressionBucketKey = runtimeBuckets[i].toString() + "_" + runtimeBuckets[i + 1]
                    .toString()
                break
            }
        }
        return defaultImpressionBucketKey
    }

    /**
     * Same mapping over the saved runtime's bounds; calculateValues and the first storage key in
     * updateBannerImpressionReceived use this version.
     */
    private fun getImpressionBucketKey(impressionCount: Int): String {
        val impressionBuckets = this.priceCeilingBannerData.priceCeilingBannerRuntime!!.impressionBuckets
        var defaultImpressionBucketKey = impressionBuckets[impressionBuckets.size - 1]
            .toString() + "_#"

        for (i in 0 until impressionBuckets.size - 1) {
            if (impressionCount >= impressionBuckets[i]!!.toInt() && impressionCount < impressionBuckets[i + 1]!!.toInt()) {
                defaultImpressionBucketKey = impressionBuckets[i]
                    .toString() + "_" + impressionBuckets[i + 1]
                    .toString()
                break
            }
        }
        return defaultImpressionBucketKey
    }

    /**
     * The file name is a cached id followed by "-max_pcb.json", so saved state is kept separately
     * for each id.
     */
    private fun getPcbFileName(): String {
        val gameId = com.mbridge.msdk.dycreator.baseview.BaseViewHelper.getCachedGameId2(AdmonMediation)
        return gameId.toString() + "-max_pcb.json"
    }

}
