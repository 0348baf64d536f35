/*
 * Holds the tuning values for an interstitial caching feature and swaps them for values from a
 * remote runtime string. loadRuntime splits that string into "##"-separated candidates and applies
 * the first non-blank candidate whose leading user pool passes FeatureUtil.isUserVariantEligible.
 * Each candidate is a ":"-separated list of fields read by fixed position, with optional groups at
 * the end that are read only when the candidate is long enough. Until a candidate is applied,
 * every field keeps the default shown in its declaration. toString joins most of the fields back
 * with ":" for logging.
 */
package `in`.mellavo.admon.mediation.max.feature.interstitial.itCachingV3

import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class ITCachingV3Runtime {
    var payerEligibleDiff: List<Int> = mutableListOf(-1, 14)
    var minMemoryAvailable: Int = 500
    private var maxInterstitialAdUnits: Int = 3
    var adLoadedBuckets: List<Int> = listOf(0, 1, 2)
    var priceHistImps: Int = 25
    var floorSwitch: Int = 0
    var bucketFloorMultiplier: List<List<Double>> = listOf(listOf(0.0, 0.5), listOf(0.9, 1.0), listOf(1.2, 1.2))
    var bucketCeilMultiplier: List<List<Double>> = listOf(listOf(4.0, 2.0), listOf(6.0, 5.0), listOf(100.0, 10.0))
    var bucketReloadCap: List<Int> = listOf(2, 4, 5)
    var payerEligibleDiffForVi: List<Int> = listOf(0, 0)
    var payerEligibleDiffForRv: List<Int> = listOf(0, 0)
    var minW2eDauDaysForRv: List<Int> = listOf(2, 2)
    var maxAvgW2eDauDaysForRv: List<Double> = listOf(0.9, 0.9)
    var payerMultiplierForRv: List<Double> = listOf(0.30, 0.40)
    var minFloorSwitchForRv: Int = 1
    /**
     * Read from "_"-separated names, so "IT0_IT1_IT2" gives this default; the names are kept as
     * plain strings with no checking.
     */
    var reloadAdUnits: MutableList<String> = mutableListOf("IT0", "IT1", "IT2")
    var reloadAdUnitCount: Int = 1
    var reloadCpmThreshold: Double = 0.0
    var excludeCountry: List<String> = listOf("-1")
    private var v3FixSwitch: List<Int> = listOf(1, 1)
    var timeToInitialize: Int = 30
    private var otherSourceBucketChangeEligible: Int = 0
    var runtimeId: Int = -1
    var retryTimeGap: List<Int> = listOf(2, 64)
    var maxAvgRvPlacementDauDayForRv: List<Double> = listOf(-1.0, 1.8)
    var rvToItRatio: List<Double> = listOf(0.2, 1.00)
    /**
     * Each entry is ((start, end), multiplier) and is written remotely as "start_end^multiplier",
     * with entries joined by "@"; the default corresponds to "8_11^1.10@1_3^0.90".
     */
    var localTimeFloorModifier: List<Pair<Pair<Int, Int>, Double>> = listOf(Pair(Pair(8, 11), 1.10), Pair(Pair(1, 3), 0.90))
    /**
     * 60 * 60 = 3600.
     */
    var reloadNotShownCooldown: Int = 60 * 60
    private var doubleRequestFixSwitch: Int = 0
    private var v3_1FixSwitch: Int = 0
    /**
     * The default depends on the platform: 500 unless MediationUtil.isIOS() is true, then -1. This
     * list pairs by index with maxInterstitialAdUnitsBucket, and loadRuntime only replaces the two
     * lists together.
     */
    var minMemoryBucket: List<Int> = listOf(if (!MediationUtil.isIOS()) 500 else -1)
    var maxInterstitialAdUnitsBucket: List<Int> = listOf(3)


    /**
     * Returns true only when an eligible candidate was found and every field it reads parsed
     * without an exception; false covers too few candidates, a short candidate, a parse error, or
     * no eligible candidate.
     */
    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d("Mediation: Max: Feature:", "ITCachingV3: loadRuntime: runtimeData - $runtimeData")
        var matched = false
        try {
            val runtimes = runtimeData.split("##")
            // Rejects the whole string before any field is touched, so "a##b" (two pieces) returns
            // false; at least two "##" separators are needed, and empty pieces count toward the
            // three.
            if (runtimes.size < 3) {
                return false
            }
            for (idx in runtimes.indices) {
                // Entries that MediationUtil.isValidString rejects are skipped instead of failing
                // the load, but their index still counts toward runtimeId.
                if (!MediationUtil.isValidString(runtimes[idx])) {
                    continue
                }
                val runtime = runtimes[idx].split(":")
                // This length check runs before the eligibility check, so any non-skipped entry
                // with fewer than 22 fields ends the whole load with false, even if a later entry
                // would have matched.
                if (runtime.size < 22) {
                    return false
                }
                // A non-integer piece such as "a" throws NumberFormatException here, which the
                // catch below turns into false.
                val userPool = runtime[0].split("_").map { it.toInt() }
                // Fields are applied only for the first entry that passes this check, and
                // runtimeId records that entry's index in the "##" split.
                if (FeatureUtil.isUserVariantEligible(1, userPool)) {
                    this.runtimeId = idx
                    matched = true
                    // Positions are fixed: index n of the ":" split always feeds the same field,
                    // so the remote format can only add fields at the end, never drop or reorder
                    // middle ones.
                    this.payerEligibleDiff = runtime[1].split("_").map { it.toInt() }
                    this.minMemoryAvailable = runtime[2].toInt()
                    this.maxInterstitialAdUnits = runtime[3].toInt()
                    this.adLoadedBuckets = runtime[4].split("_").map { v -> v.toInt() }
                    this.priceHistImps = runtime[5].toInt()
                    this.floorSwitch = runtime[6].toInt()
                    this.bucketFloorMultiplier = runtime[7].split("@").map { l ->
                        l.split("_").map { v -> v.toDouble() }
                    }
                    this.bucketCeilMultiplier = runtime[8].split("@").map { l ->
                        l.split("_").map { v -> v.toDouble() }
                    }
                    this.bucketReloadCap = runtime[9].split("_").map { it.toInt() }
                    this.payerEligibleDiffForVi = runtime[10].split("_").map { it.toInt() }
                    this.payerEligibleDiffForRv = runtime[11].split("_").map { it.toInt() }
                    this.minW2eDauDaysForRv = runtime[12].split("_").map { it.toInt() }
                    this.maxAvgW2eDauDaysForRv = runtime[13].split("_").map { it.toDouble() }
                    this.payerMultiplierForRv = runtime[14].split("_").map { it.toDouble() }
                    this.minFloorSwitchForRv = runtime[15].toInt()
                    this.reloadAdUnits = runtime[16].split("_").toMutableList()
                    this.reloadAdUnitCount = runtime[17].toInt()
                    this.reloadCpmThreshold = runtime[18].toDouble()
                    this.excludeCountry = runtime[19].split("_")
                    this.v3FixSwitch = runtime[20].split("_").map { it.toInt() }
                    this.timeToInitialize = runtime[21].toInt()
                    // Trailing fields are read only when the runtime carries them
                    if (runtime.size > 22) {
                        this.otherSourceBucketChangeEligible = runtime[22].toInt()
                    }
                    // "> 27" means at least 28 fields, so all of indexes 23 to 27 exist; a
                    // candidate with 23 to 27 fields reads only index 22 and keeps the defaults
                    // for this group.
                    if (runtime.size > 27) {
                        this.retryTimeGap = runtime[23].split("_").map { it.toInt() }
                        this.maxAvgRvPlacementDauDayForRv = runtime[24].split("_").map { it.toDouble() }
                        this.rvToItRatio = runtime[25].split("_").map { it.toDouble() }
                        // The literal "-1" clears the list, and any other value must be
                        // "start_end^value" items; an item with fewer than two "^" or "_" parts
                        // throws during destructuring and is caught below, while extra parts are
                        // ignored.
                        this.localTimeFloorModifier = if (runtime[26] != "-1") {
                            runtime[26].split("@").map { modif ->
                                val (slot, value) = modif.split("^")
                                val (startTime, endTime) = slot.split("_").map { it.toInt() }
                                Pair(Pair(startTime, endTime), value.toDouble())
                            }
                        } else {
                            emptyList()
                        }
                        this.reloadNotShownCooldown = runtime[27].toInt()
                    }
                    // Needs at least 32 fields so that indexes 28 to 31 exist.
                    if (runtime.size > 31) {
                        this.doubleRequestFixSwitch = runtime[28].toInt()
                        this.v3_1FixSwitch = runtime[29].toInt()
                        // The parser's result is treated as nullable, and a null result rejects
                        // this pair of bucket lists in the check below.
                        val parsedMin = FeatureUtil.parseAndValidateIntList(
                            runtime[30],
                            -1,
                            true,
                            "ITCachingV3:mib",
                        )
                        val parsedMax = FeatureUtil.parseAndValidateIntList(
                            runtime[31],
                            1,
                            false,
                            "ITCachingV3:mitib",
                        )
                        // Both bucket lists are replaced together, and only when they have the
                        // same length, so index i of each list still describes the same bucket;
                        // otherwise both keep their previous values, although the two switches
                        // just above have already been applied.
                        if (parsedMin != null && parsedMax != null && parsedMin.size == parsedMax.size) {
                            this.minMemoryBucket = parsedMin
                            this.maxInterstitialAdUnitsBucket = parsedMax
                        } else {
                            Logger.e("Mediation: Max: Feature:", "ITCachingV3: Invalid V3.3 bucket runtimes, using defaults")
                        }
                    }
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: payerEligibleDiff ${this.payerEligibleDiff}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: minMemoryAvailable ${this.minMemoryAvailable}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: maxInterstitialAdUnits ${this.maxInterstitialAdUnits}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: adLoadedBuckets ${this.adLoadedBuckets}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: priceHistImps ${this.priceHistImps}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: floorSwitch ${this.floorSwitch}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: bucketFloorMultiplier ${this.bucketFloorMultiplier}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: bucketCeilMultiplier ${this.bucketCeilMultiplier}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: bucketReloadCap ${this.bucketReloadCap}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: payerEligibleDiffForVi ${this.payerEligibleDiffForVi}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: payerEligibleDiffForRv ${this.payerEligibleDiffForRv}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: minW2eDauDaysForRv ${this.minW2eDauDaysForRv}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: maxAvgW2eDauDaysForRv ${this.maxAvgW2eDauDaysForRv}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: payerMultiplierForRv ${this.payerMultiplierForRv}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: minFloorSwitchForRv ${this.minFloorSwitchForRv}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: reloadAdUnits ${this.reloadAdUnits}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: reloadAdUnitCount ${this.reloadAdUnitCount}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: reloadCpmThreshold ${this.reloadCpmThreshold}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: excludeCountry ${this.excludeCountry}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: v3FixSwitch ${this.v3FixSwitch}")
                    Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: timeToInitialize $timeToInitialize")
                    // The optional groups are logged under the same length thresholds as they were
                    // parsed, so values that were not read are not printed as loaded.
                    if (runtime.size > 22) {
                        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: otherSourceBucketChangeEligible $otherSourceBucketChangeEligible")
                    }
                    if (runtime.size > 27) {
                        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: retryTimeGap ${this.retryTimeGap}")
                        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: maxAvgRvPlacementDauDayForRv ${this.maxAvgRvPlacementDauDayForRv}")
                        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: rvToItRatio ${this.rvToItRatio}")
                        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: localTimeFloorModifier ${this.localTimeFloorModifier}")
                        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime: reloadNotShownCooldown $reloadNotShownCooldown")
                    }
                    if (runtime.size > 31) {
                        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime V3.3: doubleRequestFixSwitch $doubleRequestFixSwitch")
                        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime V3.3: v3_1FixSwitch $v3_1FixSwitch")
                        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime V3.3: minMemoryBucket $minMemoryBucket")
                        Logger.d("Mediation: Max: Feature:", "ITCachingV3: Runtime V3.3: maxInterstitialAdUnitsBucket $maxInterstitialAdUnitsBucket")
                    }
                    // Stops after the first eligible entry; later entries are never examined, even
                    // if they are also eligible.
                    break
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while parsing ends up here. Fields assigned before the throw,
            // and runtimeId, keep their new values even though false is returned.
            Logger.e(
                "Mediation: Max: Feature:",
                "ITCachingV3: Could not parse runtime of ITCachingV3",
                e
            )
            return false
        }
        // Still false when no entry was eligible, in which case all fields keep their defaults.
        return matched
    }

    /**
     * The fields follow loadRuntime's order for indexes 1 to 21, then add the four V3.3 values. It
     * leaves out runtimeId, otherSourceBucketChangeEligible and the index 23 to 27 group, and
     * prints lists in Kotlin's "[a, b]" form instead of "_" form, so the result cannot be passed
     * back to loadRuntime.
     */
    override fun toString(): String {
        return "${this.payerEligibleDiff}:" +
                "${this.minMemoryAvailable}:" +
                "${this.maxInterstitialAdUnits}:" +
                "${this.adLoadedBuckets}:" +
                "${this.priceHistImps}:" +
                "${this.floorSwitch}:" +
                "${this.bucketFloorMultiplier}:" +
                "${this.bucketCeilMultiplier}:" +
                "${this.bucketReloadCap}:" +
                "${this.payerEligibleDiffForVi}:" +
                "${this.payerEligibleDiffForRv}:" +
                "${this.minW2eDauDaysForRv}:" +
                "${this.maxAvgW2eDauDaysForRv}:" +
                "${this.payerMultiplierForRv}:" +
                "${this.minFloorSwitchForRv}:" +
                "${this.reloadAdUnits}:" +
                "${this.reloadAdUnitCount}:" +
                "${this.reloadCpmThreshold}:" +
                "${this.excludeCountry}:" +
                "${this.v3FixSwitch}:" +
                "${this.timeToInitialize}:" +
                "${this.doubleRequestFixSwitch}:" +
                "${this.v3_1FixSwitch}:" +
                "${this.minMemoryBucket}:" +
                "${this.maxInterstitialAdUnitsBucket}"
    }
}
