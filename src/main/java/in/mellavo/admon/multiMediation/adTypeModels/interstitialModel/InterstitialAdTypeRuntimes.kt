/*
 * Builds the interstitial runtime settings from three remote config strings. getRuntimeData joins
 * them with "##". loadRuntime then takes each set in key order and skips sets that are too short
 * or not meant for this user's variant. It parses the first eligible set's colon-separated fields
 * into the underscore-prefixed fields of AdTypeRuntime. validateBucketSizes must then confirm that
 * the per-bucket lists line up, and only after that does loadRuntime log the values and report
 * success.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.interstitialModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Passes the interstitial ad type constant to AdTypeRuntime, so every log line here prints that
 * value as $adType.
 */
class InterstitialAdTypeRuntimes : AdTypeRuntime(MediationConstants.AD_TYPE_INTERSTITIAL) {

    /**
     * Returns (loaded, raw config). The raw config is "null" when no config could be read. The
     * Boolean is also true when _runtimeId was already set away from -1 before this call, even if
     * no set is applied now.
     */
    override fun loadRuntime(): Pair<Boolean, String> {
        // When any of the three config keys is missing or invalid, this holds null, and the check
        // below returns (false, "null").
        var runtimeData = getRuntimeData()
        Logger.d(
            "Mediation:", "AdTypeRuntime($adType): loadRuntime: adType " + "runtimeData - " + runtimeData
        )
        if (!MediationUtil.isValidString(runtimeData)) {
            return Pair(false, runtimeData ?: "null")
        }
        var runtimeLoaded = false
        try {
            // Sets are tried in order, set1 first. A "##" inside one key's own value would split
            // it into extra sets, which are tried the same way.
            val runtimeSets = runtimeData!!.split("##")
            for (i in runtimeSets.indices) {
                if (MediationUtil.isValidString(runtimeSets[i])) {
                    val runtimeList = runtimeSets[i].split(":")
                    // Indices 0 to 32 are read below, so a set with fewer than 33 colon fields is
                    // passed over. Fields beyond index 32 are ignored.
                    if (runtimeList.size < 33) {
                        continue
                    }
                    // Field 0 lists the user variants the set targets, for example "2_5_x", which
                    // becomes [2, 5]. Entries that are not integers are dropped rather than
                    // failing the parse.
                    val userSplitRuntimeStringList = runtimeList[0].split("_")
                    val userSplitRuntimeInt = mutableListOf<Int>()
                    for (str in userSplitRuntimeStringList) {
                        str.toIntOrNull()?.let { userSplitRuntimeInt.add(it) }
                    }
                    // FeatureUtil decides whether this user's variant matches the list. If it does
                    // not, the next set is tried.
                    if (!FeatureUtil.isUserVariantEligible(adType, userSplitRuntimeInt)) {
                        Logger.d(
                            "Mediation:",
                            "AdTypeRuntime($adType): " + "loadRuntime: required variant not present in $userSplitRuntimeInt"
                        )
                        continue
                    }

                    // Records which set was chosen (0, 1 or 2 for the three keys). This index also
                    // feeds the success flag returned at the end.
                    _runtimeId = i
                    _payerNonPayerMinDiff = runtimeList[1].split("_").map { it.toInt() }
                    _minMemoryAvailable = runtimeList[2].toInt()
                    _adLoadedBuckets = runtimeList[3].split("_").map { it.toInt() }
                    _priceHistImps = runtimeList[4].toInt()
                    _floorSwitch = runtimeList[5].toInt()
                    _bucketFloorMultiplier =
                        runtimeList[6].split("@").map { it.split("_").map { floor -> floor.toDouble() } }
                    _bucketCeilMultiplier =
                        runtimeList[7].split("@").map { it.split("_").map { ceil -> ceil.toDouble() } }
                    _bucketReloadCap = runtimeList[8].split("_").map { it.toInt() }
                    _reloadCpmThreshold = runtimeList[9].toDouble()
                    _timeToInitialize = runtimeList[10].toInt()
                    _reloadNotShownCooldown = runtimeList[11].toInt()
                    // Parse localTimeFloorModifier in format: start_end^floormodifier@start_end^floormodifier
                    _localTimeFloorModifier =
                        runtimeList[12].split("@").mapNotNull { modifierString ->
                            val parts = modifierString.split("_", "^")
                            // Each entry is split on both "_" and "^", so "9_17^1.2" becomes (9,
                            // 17, 1.2). Entries with fewer than three parts are dropped, which can
                            // leave this list shorter than the number of entries.
                            if (parts.size >= 3) {
                                Triple(parts[0].toInt(), parts[1].toInt(), parts[2].toDouble())
                            } else {
                                null // Skip malformed entries
                            }
                        }
                    _minMemoryBucket = runtimeList[13].split("_").map { it.toInt() }
                    _maxAdUnitsBucket = runtimeList[14].split("_").map { it.toInt() }
                    // Only the exact text "1" enables this flag. Any other value, including
                    // "true", leaves it false.
                    _otherSourceBucketChangeEligible = runtimeList[15] == "1"
                    _cpmBucket = runtimeList[16].split("_").map { it.toDouble() }
                    _cpmBucketFloorMultiplier = runtimeList[17].split("_").map { it.toDouble() }
                    /**
                     * int_int@int_int@...
                     */
                    _bucketRetryTimeGap = runtimeList[18].split("@").mapNotNull { bucketRetryTimeGap ->
                        val parts = bucketRetryTimeGap.split("_")
                        // "0_30@5_60" becomes [(0, 30), (5, 60)]. A malformed entry is dropped,
                        // shrinking the list, and validateBucketSizes then rejects the whole set.
                        if (parts.size >= 2) {
                            Pair(parts[0].toInt(), parts[1].toInt())
                        } else {
                            null // Skip malformed entries
                        }
                    }

                    /**
                     * int@multiplier_int@multiplier_...
                     */
                    _fallingFloorWithDeductLogic = runtimeList[19].split("_").mapNotNull { fallingFloorWithDeductLogic ->
                        val parts = fallingFloorWithDeductLogic.split("@")
                        if (parts.size >= 2) {
                            Pair(parts[0].toInt(), parts[1].toDouble())
                        } else {
                            null // Skip malformed entries
                        }
                    }
                    _minimumFloorValue = runtimeList[20].split("_").map { it.toDouble() }
                    // Country codes stay as strings. They are matched by position to the values
                    // parsed next, and both lists must be the same length.
                    _countryForFloors = runtimeList[21].split("_")
                    _floorValueForCountry = runtimeList[22].split("_").map { it.toDouble() }
                    // Ad unit entries are split on "@" and kept as raw strings, with no per-entry
                    // check.
                    _adUnitsToInit = runtimeList[23].split("@")
                    _admobFloorFixMultiplier = runtimeList[24].split("_").map { it.toDouble() }
                    _admobDefaultShowMultiplier = runtimeList[25].toDouble()
                    _admobDefaultDestroyMultiplier = runtimeList[26].toDouble()
                    _preloadFloorMultipliers = runtimeList[27].split("@").mapNotNull { minimumFloorPreload ->
                        val parts = minimumFloorPreload.split("_")
                        if (parts.size >= 2) {
                            Pair(parts[0].toDouble(), parts[1].toDouble())
                        } else {
                            null // Skip malformed entries
                        }
                    }
                    _maxAdsToPreload = runtimeList[28].split("_").map { it.toInt() }
                    _preloadDestroyThreshold = runtimeList[29].split("_").map { it.toDouble() }
                    // This is a single pair, not a list: "2_0.9" becomes (2, 0.9). With fewer than
                    // two parts the field becomes null. validateBucketSizes does not check this
                    // field.
                    _preloadRetryFloorDeduct = runtimeList[30].split("_").let {
                        if (it.size >= 2) {
                            Pair(it[0].toInt(), it[1].toDouble())
                        } else {
                            null // Skip malformed entries
                        }
                    }
                    _admobPreloadFloorFixMultiplier = runtimeList[31].split("_").map { it.toDouble() }
                    _admobCpmOnLoad = runtimeList[32].toInt()

                    // A size mismatch returns false at once, and the sets after this one are not
                    // tried. The assignments above have already run by this point.
                    if (!validateBucketSizes()) {
                        return Pair(false, runtimeData)
                    }
                    // Every parsed value is logged at debug level before the set is accepted.
                    // _localTimeFloorModifier is logged out of parse order.
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " payerNonPayerMinDiff " + _payerNonPayerMinDiff
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " minMemoryAvailable " + _minMemoryAvailable
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " adLoadedBuckets " + _adLoadedBuckets
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " priceHistImps " + _priceHistImps
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " floorSwitch " + _floorSwitch
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " bucketFloorMultiplier " + _bucketFloorMultiplier
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " bucketCeilMultiplier " + _bucketCeilMultiplier
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " bucketReloadCap " + _bucketReloadCap
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " timeToInitialize " + _timeToInitialize
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " reloadCpmThreshold " + _reloadCpmThreshold
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " reloadNotShownCooldown " + _reloadNotShownCooldown
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " minMemoryBucket " + _minMemoryBucket
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " maxAdUnitsBucket " + _maxAdUnitsBucket
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " localTimeFloorModifier " + _localTimeFloorModifier
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " otherSourceBucketChangeEligible " + _otherSourceBucketChangeEligible
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " cpmBucket " + _cpmBucket
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " cpmBucketFloorMultiplier " + _cpmBucketFloorMultiplier
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " bucketRetryTimeGap " + _bucketRetryTimeGap
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " fallingFloorWithDeductLogic " + _fallingFloorWithDeductLogic
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " minimumFloorValue " + _minimumFloorValue
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " countryForFloors " + _countryForFloors
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " floorValueForCountry " + _floorValueForCountry
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " adUnitsToInit " + _adUnitsToInit
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " admobFloorFixMultiplier " + _admobFloorFixMultiplier
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " admobDefaultShowMultiplier " + _admobDefaultShowMultiplier
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " admobDefaultDestroyMultiplier " + _admobDefaultDestroyMultiplier
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " preloadFloorMultipliers " + _preloadFloorMultipliers
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " maxAdsToPreload " + _maxAdsToPreload
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " preloadDestroyThreshold " + _preloadDestroyThreshold
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " preloadRetryFloorDeduct " + _preloadRetryFloorDeduct
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " admobPreloadFloorFixMultiplier " + _admobPreloadFloorFixMultiplier
                    )
                    Logger.d(
                        "Mediation:", "AdTypeRuntime($adType):" + " admobCpmOnLoad " + _admobCpmOnLoad
                    )
                    // Ending the loop here means only the first eligible, well-formed set is ever
                    // applied.
                    runtimeLoaded = true
                    break
                } else {
                    continue
                }
            }
        } catch (e: Exception) {
            // Any exception during splitting or number parsing lands here, whichever set was being
            // parsed at the time.
            Logger.e(
                "Mediation:", "AdTypeRuntime($adType): Could" + " not parse adType runtime ", e
            )
            return Pair(false, runtimeData ?: "null")
        }
        // With no eligible set and _runtimeId still at -1, this returns (false, runtimeData). With
        // set index 1 applied, it returns (true, runtimeData).
        return Pair((_runtimeId != -1 || runtimeLoaded), runtimeData!!)
    }

    /**
     * Uses the size N of _adLoadedBuckets as the bucket count. Eleven per-bucket lists must each
     * have exactly N entries. Three other pairs must match each other: memory and max ad units,
     * CPM buckets and their multipliers, and countries and their floor values. For example, with
     * three loaded buckets, a reload cap list like "1_2" of size 2 fails the check.
     */
    private fun validateBucketSizes(): Boolean {
        // A null bucket list rejects the set outright, before any other size is compared.
        val adLoadedBucketsSize = _adLoadedBuckets?.size ?: return false
        val bucketSizesMatch = _bucketFloorMultiplier?.size == adLoadedBucketsSize && _bucketCeilMultiplier?.size == adLoadedBucketsSize && _bucketReloadCap?.size == adLoadedBucketsSize && _bucketRetryTimeGap?.size == adLoadedBucketsSize && _admobFloorFixMultiplier?.size == adLoadedBucketsSize && _fallingFloorWithDeductLogic?.size == adLoadedBucketsSize && _minimumFloorValue?.size == adLoadedBucketsSize && _preloadFloorMultipliers?.size == adLoadedBucketsSize && _maxAdsToPreload?.size == adLoadedBucketsSize && _preloadDestroyThreshold?.size == adLoadedBucketsSize && _admobPreloadFloorFixMultiplier?.size == adLoadedBucketsSize

        val minMemoryBucketSize = _minMemoryBucket?.size
        val maxAdUnitsBucketSize = _maxAdUnitsBucket?.size
        val cpmBucketSize = _cpmBucket?.size
        val cpmBucketFloorMultiplierSize = _cpmBucketFloorMultiplier?.size
        val countryForFloorsSize = _countryForFloors?.size
        val floorValueForCountrySize = _floorValueForCountry?.size
        // The pair checks compare nullable sizes, so two null lists count as equal. The pair lists
        // need not have N entries; they only have to agree with each other.
        if (bucketSizesMatch && minMemoryBucketSize == maxAdUnitsBucketSize && cpmBucketSize == cpmBucketFloorMultiplierSize && countryForFloorsSize == floorValueForCountrySize) {
            return true
        }
        // Prints every compared size in one warning, so the mismatched field can be found from the
        // log alone.
        Logger.w(
            "Mediation:",
            "AdTypeRuntime($adType): size mismatch \u2014 adLoadedBuckets=$adLoadedBucketsSize" +
                " floorMul=${_bucketFloorMultiplier?.size}" +
                " ceilMul=${_bucketCeilMultiplier?.size}" +
                " reloadCap=${_bucketReloadCap?.size}" +
                " bucketRetryTimeGap=${_bucketRetryTimeGap?.size}" +
                " admobFloorFix=${_admobFloorFixMultiplier?.size}" +
                " cpmBucket=${_cpmBucket?.size}" +
                " cpmBucketFloorMul=${_cpmBucketFloorMultiplier?.size}" +
                " fallingFloorWithDeductLogic=${_fallingFloorWithDeductLogic?.size}" +
                " minimumFloorValue=${_minimumFloorValue?.size}" +
                " preloadFloorMultipliers=${_preloadFloorMultipliers?.size}" +
                " maxAdsToPreload=${_maxAdsToPreload?.size}" +
                " preloadDestroyThreshold=${_preloadDestroyThreshold?.size}" +
                " admobPreloadFloorFix=${_admobPreloadFloorFixMultiplier?.size}" +
                " minMemoryBucket=${_minMemoryBucket?.size}" +
                " maxAdUnitsBucket=${_maxAdUnitsBucket?.size}" +
                "countryForFloors=${_countryForFloors?.size}" +
                ".floorValueForCountry=${_floorValueForCountry?.size}" +
                "."
        )
        return false
    }

    /**
     * All three keys must be valid, or the result is null and loadRuntime reports failure. A
     * single usable set is not enough.
     */
    private fun getRuntimeData(): String? {
        val adTypeSet1 = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_it_ad_type_set1")
        val adTypeSet2 = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_it_ad_type_set2")
        val adTypeSet3 = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_it_ad_type_set3")
        if (MediationUtil.isValidString(adTypeSet1) && MediationUtil.isValidString(adTypeSet2) && MediationUtil.isValidString(adTypeSet3)) {
            return adTypeSet1 + "##" + adTypeSet2 + "##" + adTypeSet3
        }
        return null
    }

    /**
     * Joins the parsed fields with ":" for debugging. It leaves out the variant list and
     * _runtimeId, and it places timeToInitialize before reloadCpmThreshold.
     */
    override fun toString(): String {
        return _payerNonPayerMinDiff.toString() + ":" + _minMemoryAvailable + ":" + _adLoadedBuckets + ":" + _priceHistImps + ":" + _floorSwitch + ":" + _bucketFloorMultiplier + ":" + _bucketCeilMultiplier + ":" + _bucketReloadCap + ":" + _timeToInitialize + ":" + _reloadCpmThreshold + ":" + _reloadNotShownCooldown + ":" + _localTimeFloorModifier + ":" + _minMemoryBucket + ":" + _maxAdUnitsBucket + ":" + _otherSourceBucketChangeEligible + ":" + _cpmBucket + ":" + _cpmBucketFloorMultiplier + ":" + _bucketRetryTimeGap + ":" + _fallingFloorWithDeductLogic + ":" + _minimumFloorValue + ":" + _countryForFloors + ":" + _floorValueForCountry + ":" + _adUnitsToInit + ":" + _admobFloorFixMultiplier + ":" + _admobDefaultShowMultiplier + ":" + _admobDefaultDestroyMultiplier + ":" + _preloadFloorMultipliers + ":" + _maxAdsToPreload + ":" + _preloadDestroyThreshold + ":" + _preloadRetryFloorDeduct + ":" + _admobPreloadFloorFixMultiplier + ":" + _admobCpmOnLoad
    }
}
