/*
 * Loads rewarded-ad runtime settings from three remote config keys and parses them into the fields
 * inherited from AdTypeRuntime. loadRuntime drives the work: getRuntimeData joins the three sets
 * with "##", each set is split on ":" into at least 21 fields, and the first set whose required
 * user variants match the user is parsed. validateBucketSizes then checks that the per-bucket
 * lists line up. The result pairs a success flag with the raw config string, and toString writes
 * the parsed fields back out, colon-separated.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.rewardedModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedAdTypeRuntimes : AdTypeRuntime(MediationConstants.AD_TYPE_REWARDED) {

    /**
     * Returns null unless all three keys hold valid strings, so one missing set disables the whole
     * rewarded runtime; for example "a", "b" and "c" become "a##b##c".
     */
    private fun getRuntimeData(): String? {
        val data1 = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_rv_ad_type_set1")
        val data2 = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_rv_ad_type_set2")
        val data3 = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_rv_ad_type_set3")
        var fullData: String? = null
        if (MediationUtil.isValidString(data1) && MediationUtil.isValidString(data2) && MediationUtil.isValidString(data3)) {
            fullData = "$data1##$data2##$data3"
        }
        return fullData
    }

    /**
     * Each of the four per-bucket lists must have exactly as many entries as _adLoadedBuckets; for
     * example, buckets "10_20_30" give n=3, so a reload cap of "1_2" fails. An unset list also
     * fails.
     */
    private fun validateBucketSizes(): Boolean {
        val buckets = _adLoadedBuckets ?: return false
        val n = buckets.size
        val floorOk = _bucketFloorMultiplier?.let { it.size == n } ?: false
        val ceilOk  = _bucketCeilMultiplier?.let { it.size == n } ?: false
        val capOk   = _bucketReloadCap?.let { it.size == n } ?: false
        val admobOk = _admobFloorFixMultiplier?.let { it.size == n } ?: false
        // These two lists are compared only with each other, not with n, so both being null counts
        // as a match.
        val memOk   = _minMemoryBucket?.size == _maxAdUnitsBucket?.size
        return if (floorOk && ceilOk && capOk && admobOk && memOk) true else {
            Logger.w("Mediation:", "AdTypeRuntime($adType): size mismatch — " +
                "adLoadedBuckets=${buckets.size} floorMul=${_bucketFloorMultiplier?.size} " +
                "ceilMul=${_bucketCeilMultiplier?.size} reloadCap=${_bucketReloadCap?.size} " +
                "admobFloorFix=${_admobFloorFixMultiplier?.size} " +
                "minMemoryBucket=${_minMemoryBucket?.size} maxAdUnitsBucket=${_maxAdUnitsBucket?.size}. " +
                    "Rolling back all to defaults."
            )
            false
        }
    }

    /**
     * Sets are tried in order and the first eligible, well-formed set wins; a parse error in any
     * set aborts the whole load.
     */
    override fun loadRuntime():Pair<Boolean, String>{
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: adType runtimeData - $runtimeData")
        return if (MediationUtil.isValidString(runtimeData)) {
            try {
                // The position of each set in this list becomes _runtimeId when that set is
                // chosen.
                val runtimeDataList = runtimeData!!.split("##")
                for (i in runtimeDataList.indices) {
                    if (MediationUtil.isValidString(runtimeDataList[i])) {
                        val runtimeFields = runtimeDataList[i].split(":")
                        // Sets with fewer than 21 fields are skipped without a log entry; fields
                        // past index 20 are ignored.
                        if (runtimeFields.size >= 21) {
                            // Tokens that are not integers are dropped rather than failing, so
                            // "1_x_3" yields [1, 3].
                            val requiredVariants = runtimeFields[0].split("_")
                                .mapNotNull { it.toIntOrNull() }
                            if (FeatureUtil.isUserVariantEligible(adType, requiredVariants)) {
                                // _runtimeId is assigned before any field is parsed, so it already
                                // holds this index if a later conversion throws.
                                _runtimeId = i
                                // Runtime data format: 0: required user variants, 1: payer/non-payer min diff, 2: min memory, 3: ad loaded buckets, 4: price history imps, 5: floor switch,
                                //                        6: bucket floor multiplier, 7: bucket ceil multiplier, 8: bucket reload cap,
                                //                        9: payer eligible diff for vi, 10: time to initialize, 11: reload not shown cooldown, 12: retry time gap,
                                //                        13: reload cpm threshold, 14: min memory bucket, 15: max ad units bucket, 16: ad units to init
                                //                        17: admob floor fix multiplier, 18: admob default show multiplier, 19: admob cpm on load,
                                //                        20: other-source bucket-change eligibility
                                _payerNonPayerMinDiff = runtimeFields[1].split("_").map { it.toInt() }
                                _minMemoryAvailable = runtimeFields[2].toInt()
                                _adLoadedBuckets = runtimeFields[3].split("_").map { it.toInt() }
                                _priceHistImps = runtimeFields[4].toInt()
                                _floorSwitch = runtimeFields[5].toInt()
                                _bucketFloorMultiplier = runtimeFields[6].split("@").map { bucket ->
                                    bucket.split("_").map { it.toDouble() }
                                }
                                _bucketCeilMultiplier = runtimeFields[7].split("@").map { bucket ->
                                    bucket.split("_").map { it.toDouble() }
                                }
                                _bucketReloadCap = runtimeFields[8].split("_").map { it.toInt() }
                                _payerEligibleDiffForVi = runtimeFields[9].split("_").map { it.toInt() }
                                _timeToInitialize = runtimeFields[10].toInt()
                                _reloadNotShownCooldown = runtimeFields[11].toInt()
                                // At least two values are needed; with fewer, _retryTimeGap
                                // becomes null, and values beyond the second are ignored.
                                val retryTimeGapValues = runtimeFields[12].split("_").takeIf { it.size >= 2 }
                                _retryTimeGap = retryTimeGapValues?.let { Pair(it[0].toInt(), it[1].toInt()) }
                                _reloadCpmThreshold = runtimeFields[13].toDouble()
                                _minMemoryBucket = runtimeFields[14].split("_").map { it.toInt() }
                                _maxAdUnitsBucket = runtimeFields[15].split("_").map { it.toInt() }
                                // Ad unit entries are kept as raw strings, split only on "@".
                                _adUnitsToInit = runtimeFields[16].split("@")
                                _admobFloorFixMultiplier = runtimeFields[17].split("_").map { it.toDouble() }
                                _admobDefaultShowMultiplier = runtimeFields[18].toDouble()
                                _admobCpmOnLoad = runtimeFields[19].toInt()
                                // Only the exact string "1" enables this flag; any other value,
                                // including "true", disables it.
                                _otherSourceBucketChangeEligible = runtimeFields[20] == "1"

                                // A size mismatch ends the whole load as a failure; later sets are
                                // not tried, even if they would pass.
                                if (!validateBucketSizes()) return Pair(false, runtimeData)
                                Logger.d("Mediation:", "AdTypeRuntime($adType): payerNonPayerMinDiff $_payerNonPayerMinDiff")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryAvailable $_minMemoryAvailable")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): adLoadedBuckets $_adLoadedBuckets")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): priceHistImps $_priceHistImps")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): floorSwitch $_floorSwitch")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): bucketFloorMultiplier $_bucketFloorMultiplier")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): bucketCeilMultiplier $_bucketCeilMultiplier")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): bucketReloadCap $_bucketReloadCap")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): payerEligibleDiffForVi $_payerEligibleDiffForVi")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): timeToInitialize $_timeToInitialize")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): reloadCpmThreshold $_reloadCpmThreshold")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): reloadNotShownCooldown $_reloadNotShownCooldown")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): retryTimeGap $_retryTimeGap")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryBucket $_minMemoryBucket")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): maxAdUnitsBucket $_maxAdUnitsBucket")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): adUnitsToInit $_adUnitsToInit")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): admobFloorFixMultiplier $_admobFloorFixMultiplier")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): admobDefaultShowMultiplier $_admobDefaultShowMultiplier")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): admobCpmOnLoad $_admobCpmOnLoad")
                                Logger.d("Mediation:", "AdTypeRuntime($adType): otherSourceBucketChangeEligible $_otherSourceBucketChangeEligible")
                                // Stops at the first matching set, so the order of the three
                                // config keys decides priority.
                                break
                            } else {
                                // A non-matching set is only logged, and the loop moves on to the
                                // next set.
                                Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: required variant not present in $requiredVariants")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("Mediation:", "AdTypeRuntime($adType): Could not parse adType runtime ", e)
                return Pair(false, runtimeData ?: "null")
            }
            // Success depends on _runtimeId differing from -1, which the code above guarantees
            // once an eligible set is parsed and validated.
            Pair(_runtimeId != -1, runtimeData!!)
        } else {
            // The string "null" stands in for a missing config in the returned pair.
            Pair(false, runtimeData ?: "null")
        }
    }

    /**
     * Fields come out in a different order from the input format: the variants field is omitted,
     * and reloadCpmThreshold comes before reloadNotShownCooldown, so this output cannot be fed
     * back into loadRuntime as-is.
     */
    override fun toString(): String {
        return  _payerNonPayerMinDiff.toString() + ":" +
                _minMemoryAvailable + ":" +
                _adLoadedBuckets + ":" +
                _priceHistImps + ":" +
                _floorSwitch + ":" +
                _bucketFloorMultiplier + ":" +
                _bucketCeilMultiplier + ":" +
                _bucketReloadCap + ":" +
                _payerEligibleDiffForVi + ":" +
                _timeToInitialize + ":" +
                _reloadCpmThreshold + ":" +
                _reloadNotShownCooldown + ":" +
                _retryTimeGap + ":" +
                _minMemoryBucket + ":" +
                _maxAdUnitsBucket + ":" +
                _adUnitsToInit + ":" +
                _admobFloorFixMultiplier + ":" +
                _admobDefaultShowMultiplier + ":" +
                _admobCpmOnLoad + ":" +
                _otherSourceBucketChangeEligible
    }
}
