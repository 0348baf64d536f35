/*
 * Builds interstitial ad tuning settings from remote runtime config. getRuntimeData reads three
 * config keys and joins them into one "##"-separated string of variants. loadRuntime walks those
 * variants in order and keeps the first one whose required user variants FeatureUtil accepts. It
 * parses that variant's ":"-separated fields into the inherited underscore-prefixed fields, then
 * calls validateBucketSizes to check that the parallel lists line up. Callers get a Pair of a
 * success flag and the raw config string, so the string is still there for logging when parsing
 * fails.
 */
package `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Passes 1 to the AdTypeRuntime constructor; loadRuntime logs it as adType, and passes it to
 * FeatureUtil.isUserVariantEligible as adType.
 */
class InterstitialAdTypeRuntime(
) : AdTypeRuntime(
    1
) {

    /**
     * Returns the three config sets joined with "##", such as "A##B##C", or null if any one of
     * them fails MediationUtil.isValidString.
     */
    private fun getRuntimeData(): String? {
        val runtimeDataOne = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_it_ad_type_set1")
        val runtimeDataTwo = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_it_ad_type_set2")
        val runtimeDataThree = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_it_ad_type_set3")
        // All three sets are required: if set2 is invalid, set1 and set3 are dropped too, and
        // loadRuntime then returns false.
        return if (MediationUtil.isValidString(runtimeDataOne) && MediationUtil.isValidString(runtimeDataTwo) && MediationUtil.isValidString(runtimeDataThree)){
            "${runtimeDataOne}##${runtimeDataTwo}##${runtimeDataThree}"
        }else{
            // A null result makes loadRuntime return Pair(false, "null") without parsing anything.
            null
        }

    }

    /**
     * Checks that the lists parsed by loadRuntime can be indexed together; it returns false
     * without logging when _adLoadedBuckets is null.
     */
    private fun validateBucketSizes(): Boolean {
        // _adLoadedBuckets sets the expected length: "1_2_3" gives 3, so the floor and ceil
        // multipliers, reload caps, retry gaps, minimum floors and falling-floor pairs must each
        // have exactly 3 entries.
        _adLoadedBuckets?.let {
            val bucketSize = it.size
            // The last three groups are only matched pairwise and not against bucketSize. For
            // example, cpmBucket "0.5_1.0" needs exactly two cpmBucketFloorMultiplier values,
            // whatever the bucket count. Two null sizes also compare equal here.
            if ((_bucketFloorMultiplier?.size == bucketSize && _bucketCeilMultiplier
                ?.size == bucketSize && _bucketReloadCap
                ?.size == bucketSize && _bucketRetryTimeGap?.size == bucketSize
                    && _minimumFloorValue?.size == bucketSize && _fallingFloorWithDeductLogic?.size == bucketSize)
                    &&
                    (_minMemoryBucket?.size == _maxAdUnitsBucket?.size)
                    &&
                    (_cpmBucket?.size == _cpmBucketFloorMultiplier?.size)
                    &&
                    (_countryForFloors?.size == _floorValueForCountry?.size)
            ) return true

            // Logs every size so the mismatched list can be found from a single log line.
            Logger.w(
                "Mediation:",
                "AdTypeRuntime($adType): size mismatch \u2014 adLoadedBuckets=" +
                        "$bucketSize" +
                        " floorMul=" +
                        "${_bucketFloorMultiplier?.size} ceilMul=" +
                        "${_bucketCeilMultiplier?.size} reloadCap=" +
                        "${_bucketReloadCap?.size}" +
                        " bucketRetryTimeGap=" +
                        "${_bucketRetryTimeGap?.size} minimumFloorValue=" +
                        "${_minimumFloorValue?.size}" +
                        " fallingFloorWithDeductLogic=" +
                        "${_fallingFloorWithDeductLogic?.size}" +
                        " cpmBucket=" +
                        "${_cpmBucket?.size}" +
                        " cpmBucketFloorMul=" +
                        "${_cpmBucketFloorMultiplier?.size}" +
                        " minMemoryBucket=" +
                        "${_minMemoryBucket?.size}" +
                        " maxAdUnitsBucket=" +
                        "${_maxAdUnitsBucket?.size}" +
                        ".countryForFloors=" +
                        "${_countryForFloors?.size}" +
                        ".floorValueForCountry=${_floorValueForCountry?.size}."
            )
            return false
        }

        return false
    }

    /**
     * Returns Pair(true, config) only when some variant matched and parsed. Otherwise the flag is
     * false, and the second value is the raw config, or the text "null" when no config was read.
     */
    override fun loadRuntime(): Pair<Boolean, String> {
        // read the runtime config
        val runtimeData = getRuntimeData()

        Logger.d("Mediation:",
            "AdTypeRuntime($adType): loadRuntime: adType runtimeData - $runtimeData")
        // Stops here when getRuntimeData found no usable config.
        if (!MediationUtil.isValidString(runtimeData)) return Pair(false, runtimeData ?: "null")
        // hasVariant is never reassigned, so the final result rests on _runtimeId alone.
        val hasVariant = false
        try {
            // variants are separated by "##"; each one holds at least 23 ":"-separated fields,
            // the first of which lists the required user variants
            val userVariantMap = runtimeData!!.split("##")
            // The loop index i becomes _runtimeId, so the first set read by getRuntimeData has id
            // 0.
            for (i in userVariantMap.indices) {
                // Skips empty segments, such as the one produced by a doubled "##".
                if (!MediationUtil.isValidString(userVariantMap[i])) continue
                val variantsData = userVariantMap[i].split(":")
                // A variant with fewer than 23 fields is skipped silently, so a short variant can
                // never match.
                if (variantsData.size < 23) {
                    continue
                }
                // Field 0 such as "3_7" gives the required variants [3, 7]. Parts that are not
                // integers are dropped instead of failing, so "3_x" gives [3].
                val requiredVariant = variantsData[0].split("_")
                val requiredVariantList = arrayListOf<Int>()
                requiredVariant.forEach {
                    it.toIntOrNull()?.let { variant ->
                        requiredVariantList.add(variant)
                    }

                }

                // FeatureUtil decides the match from adType and this list.
                if (FeatureUtil.isUserVariantEligible(
                        adType,
                        requiredVariantList
                    )
                ) {
                    // From here the fields are written one at a time. If a parse throws partway,
                    // the fields already written keep this variant's values when the catch block
                    // returns false.
                    _runtimeId = (i)
                    _payerNonPayerMinDiff = (variantsData[1].split("_")
                        .map { it.toInt() })
                    _minMemoryAvailable = (variantsData[2].toInt())
                    _adLoadedBuckets = (variantsData[3].split(
                        "_").map { it.toInt() })
                    _priceHistImps = (variantsData[4].toInt())
                    _floorSwitch = (variantsData[5].toInt())
                    _bucketFloorMultiplier = (variantsData[6].split("@")
                        .map { it.split("_").map { it.toDouble() } })
                    _bucketCeilMultiplier = (variantsData[7].split("@")
                        .map { it.split("_").map { it.toDouble() } })
                    _bucketReloadCap = (variantsData[8].split("_")
                        .map { it.toInt() })
                    _reloadCpmThreshold = (variantsData[9].toDouble())
                    _timeToInitialize = (variantsData[10].toInt())
                    _reloadNotShownCooldown = (variantsData[11].toInt())
                    // Each "@" group is split on both "_" and "^", so "9_17^1.2" gives Triple(9,
                    // 17, 1.2). Groups with fewer than three parts are dropped rather than
                    // rejected.
                    _localTimeFloorModifier = (variantsData[12].split("@")
                        .mapNotNull {
                            val split = it.split("_", "^")
                            if (split.size < 3)
                                null
                            else
                                Triple(split[0].toInt(), split[1].toInt(), split[2].toDouble())
                        })
                    _minMemoryBucket = (variantsData[13].split("_")
                        .map { it.toInt() })
                    _maxAdUnitsBucket = (variantsData[14].split("_")
                        .map { it.toInt() })
                    // Only the exact text "1" gives true; any other value, including "true", gives
                    // false.
                    _otherSourceBucketChangeEligible = (variantsData[15] == "1")
                    _cpmBucket = (variantsData[16].split("_")
                        .map { it.toDouble() })
                    _cpmBucketFloorMultiplier = (variantsData[17].split("_")
                        .map { it.toDouble() })
                    // Each "@" group needs two "_"-separated integers, so "5_30@10_60" gives [(5,
                    // 30), (10, 60)]. A malformed group is dropped, which shortens the list, and
                    // validateBucketSizes then rejects the variant.
                    _bucketRetryTimeGap = (variantsData[18].split("@")
                        .mapNotNull {
                            val bucketData = it.split("_")
                            if (bucketData.size < 2)
                                null
                            else
                                Pair(
                                    bucketData[0].toInt(),
                                    bucketData[1].toInt()
                                )
                        })

                    _fallingFloorWithDeductLogic = (
                        variantsData[19].split(
                            "_"
                        )
                            .mapNotNull { pairLogic -> val variantsData = pairLogic.split("@")
                                if (variantsData.size < 2)
                                    null
                                else
                                    Pair(variantsData[0].toInt(),variantsData[1].toDouble()) })

                    _minimumFloorValue = (
                        variantsData[20].split(
                            "_"
                        ).map { it.toDouble() })

                    // Kept as strings with no conversion, so an empty field still gives one entry,
                    // the empty string.
                    _countryForFloors = (
                        variantsData[21].split(
                            "_"
                        )
                    )
                    // Must have as many values as countryForFloors has entries, which
                    // validateBucketSizes checks.
                    _floorValueForCountry = (
                        variantsData[22].split(
                            "_"
                        ).map { it.toDouble() })

                    // A size mismatch returns false at once, and later variants are not tried even
                    // if they would also match.
                    if (!validateBucketSizes()) return Pair(false, runtimeData!!)
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): payerNonPayerMinDiff ${
                            _payerNonPayerMinDiff
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): minMemoryAvailable ${
                            _minMemoryAvailable
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): adLoadedBuckets ${
                            _adLoadedBuckets
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): priceHistImps ${
                            _priceHistImps
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): floorSwitch ${
                            _floorSwitch
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): bucketFloorMultiplier ${
                            _bucketFloorMultiplier
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): bucketCeilMultiplier ${
                            _bucketCeilMultiplier
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): bucketReloadCap ${
                            _bucketReloadCap
                        }"
                    )
                    // _payerEligibleDiffForVi is not assigned by this method, so this logs
                    // whatever value it already holds.
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): payerEligibleDiffForVi ${
                            _payerEligibleDiffForVi
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): timeToInitialize ${
                            _timeToInitialize
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): reloadCpmThreshold ${
                            _reloadCpmThreshold
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): reloadNotShownCooldown ${
                            _reloadNotShownCooldown
                        }"
                    )
                    // _retryTimeGap is not assigned by this method either; the value this method
                    // parses is bucketRetryTimeGap, logged further down.
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): retryTimeGap ${
                            _retryTimeGap
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): minMemoryBucket ${
                            _minMemoryBucket
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): maxAdUnitsBucket ${
                            _maxAdUnitsBucket
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): localTimeFloorModifier ${
                            _localTimeFloorModifier
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): otherSourceBucketChangeEligible ${
                            _otherSourceBucketChangeEligible
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): cpmBucket ${
                            _cpmBucket
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): cpmBucketFloorMultiplier ${
                            _cpmBucketFloorMultiplier
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): bucketRetryTimeGap ${
                            _bucketRetryTimeGap
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): fallingFloorWithDeductLogic ${
                            _fallingFloorWithDeductLogic
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): minimumFloorValue ${
                            _minimumFloorValue
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): countryForFloors ${
                            _countryForFloors
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): floorValueForCountry ${
                            _floorValueForCountry
                        }"
                    )
                    // The first eligible variant wins, even when a later one would also be
                    // eligible.
                    break
                } else {
                    // An ineligible variant only logs here, and the loop goes on to the next one.
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): loadRuntime: required variant not present in $requiredVariantList"
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e(
                "Mediation:",
                "AdTypeRuntime($adType): Could not parse adType runtime ",
                e
            )
            return Pair(false, runtimeData ?: "null")
        }
        // _runtimeId is only set in this method to a matched index, so any value other than -1
        // counts as a match. If no variant matched in this call, _runtimeId keeps whatever value
        // it already held. The non-null assertion holds because the earlier isValidString check
        // already returned on an invalid string.
        return Pair(_runtimeId != -1 || hasVariant, runtimeData!!)
    }

    /**
     * Joins the fields with ":" in about the order they are parsed, but lists print in Kotlin's
     * own form, such as "[1, 2]". The output also includes _payerEligibleDiffForVi, which
     * loadRuntime does not read, so it cannot be fed back to loadRuntime as a variant.
     */
    override fun toString(): String {
        // The string has no runtime id; two variants with equal values print the same.
        return "${_payerNonPayerMinDiff}:" +
                "${_minMemoryAvailable}:" +
                "${_adLoadedBuckets}:" +
                "${_priceHistImps}:" +
                "${_floorSwitch}:" +
                "${_bucketFloorMultiplier}:" +
                "${_bucketCeilMultiplier}:" +
                "${_bucketReloadCap}:" +
                "${_payerEligibleDiffForVi}:" +
                "${_timeToInitialize}:" +
                "${_reloadCpmThreshold}:" +
                "${_reloadNotShownCooldown}:" +
                "${_localTimeFloorModifier}:" +
                "${_minMemoryBucket}:${_maxAdUnitsBucket}:" +
                "${_otherSourceBucketChangeEligible}:" +
                "${_cpmBucket}:" +
                "${_cpmBucketFloorMultiplier}:" +
                "${_bucketRetryTimeGap}:" +
                "${_fallingFloorWithDeductLogic}:" +
                "${_minimumFloorValue}:" +
                "${_countryForFloors}:" +
                "${_floorValueForCountry}"
    }
}
