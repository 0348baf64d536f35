package `in`.mellavo.admon.mediation.max.model.interstitial.multipleInterstitial

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

/**
 * Builds the interstitial runtime from the three admon_it_ad_type_set config keys. The first
 * variant whose required user variants match the user is used.
 */
class InterstitialAdTypeRuntime(
) : AdTypeRuntime(
    1
) {

    /**
     * All three keys must be valid, or the whole runtime is disabled. The parts are joined with
     * "##" so loadRuntime can split them back, and each part's index becomes runtimeId unless a
     * part itself contains "##".
     */
    private fun getRuntimeData(): String? {
        val runtimeDataOne = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_it_ad_type_set1")
        val runtimeDataTwo = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_it_ad_type_set2")
        val runtimeDataThree = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_it_ad_type_set3")
        return if (MediationUtil.isValidString(runtimeDataOne) && MediationUtil.isValidString(runtimeDataTwo) && MediationUtil.isValidString(runtimeDataThree)){
            "${runtimeDataOne}##${runtimeDataTwo}##${runtimeDataThree}"
        }else{
            null
        }

    }

    /**
     * A null adLoadedBuckets always fails. The last three checks only compare two lists with each
     * other, not with the bucket count, and two null lists compare equal because null == null.
     */
    private fun validateBucketSizes(): Boolean {
        get_adLoadedBuckets()?.let {
            val bucketSize = it.size
            if ((get_bucketFloorMultiplier()?.size == bucketSize && get_bucketCeilMultiplier()
                ?.size == bucketSize && get_bucketReloadCap()
                ?.size == bucketSize && get_bucketRetryTimeGap()?.size == bucketSize
                    && get_minimumFloorValue()?.size == bucketSize && get_fallingFloorWithDeductLogic()?.size == bucketSize)
                    &&
                    (get_minMemoryBucket()?.size == get_maxAdUnitsBucket()?.size)
                    &&
                    (get_cpmBucket()?.size == get_cpmBucketFloorMultiplier()?.size)
                    &&
                    (get_countryForFloors()?.size == get_floorValueForCountry()?.size)
            ) return true

            Logger.w(
                "Mediation:",
                "AdTypeRuntime($adType): size mismatch \u2014 adLoadedBuckets=" +
                        "$bucketSize" +
                        " floorMul=" +
                        "${get_bucketFloorMultiplier()?.size} ceilMul=" +
                        "${get_bucketCeilMultiplier()?.size} reloadCap=" +
                        "${get_bucketReloadCap()?.size}" +
                        " bucketRetryTimeGap=" +
                        "${get_bucketRetryTimeGap()?.size} minimumFloorValue=" +
                        "${get_minimumFloorValue()?.size}" +
                        " fallingFloorWithDeductLogic=" +
                        "${get_fallingFloorWithDeductLogic()?.size}" +
                        " cpmBucket=" +
                        "${get_cpmBucket()?.size}" +
                        " cpmBucketFloorMul=" +
                        "${get_cpmBucketFloorMultiplier()?.size}" +
                        " minMemoryBucket=" +
                        "${get_minMemoryBucket()?.size}" +
                        " maxAdUnitsBucket=" +
                        "${get_maxAdUnitsBucket()?.size}" +
                        ".countryForFloors=" +
                        "${get_countryForFloors()?.size}" +
                        ".floorValueForCountry=${get_floorValueForCountry()?.size}."
            )
            return false
        }

        return false
    }

    override fun loadRuntime(): Pair<Boolean, String?> {
        // read the runtime config
        val runtimeData = getRuntimeData()

        Logger.d("Mediation:",
            "AdTypeRuntime($adType): loadRuntime: adType runtimeData - $runtimeData")
        // A missing config returns the text "null" instead of a null value.
        if (!MediationUtil.isValidString(runtimeData)) return Pair(false, runtimeData ?: "null")
        val hasVariant = false
        try {
            // variants are separated by "##"; each one holds at least 23 ":"-separated fields,
            // the first of which lists the required user variants
            val userVariantMap = runtimeData!!.split("##")
            for (i in userVariantMap.indices) {
                if (!MediationUtil.isValidString(userVariantMap[i])) continue
                val variantsData = userVariantMap[i].split(":")
                // Variants with fewer than 23 fields are skipped without a log entry, and extra
                // fields are ignored.
                if (variantsData.size < 23) {
                    continue
                }
                val requiredVariant = variantsData[0].split("_")
                val requiredVariantList = arrayListOf<Int>()
                requiredVariant.forEach {
                    // Entries that are not numbers are dropped silently, so "3_x_5" gives [3, 5].
                    it.toIntOrNull()?.let { variant ->
                        requiredVariantList.add(variant)
                    }

                }

                // Variants are tried in split order, and the first eligible one wins through the
                // break below. So set1 takes priority over set2, and set2 over set3.
                if (FeatureUtil.isUserVariantEligible(
                        adType,
                        requiredVariantList
                    )
                ) {
                    // The fields are stored one at a time. If a later conversion throws, the
                    // fields already set, including this id, stay in place while the catch returns
                    // false.
                    set_runtimeId(i)
                    // Unlike the variant list, a bad number in any field below throws
                    // NumberFormatException. It is caught below and fails the whole load.
                    set_payerNonPayerMinDiff(variantsData[1].split("_")
                        .map { it.toInt() })
                    set_minMemoryAvailable(variantsData[2].toInt())
                    set_adLoadedBuckets(variantsData[3].split(
                        "_").map { it.toInt() })
                    set_priceHistImps(variantsData[4].toInt())
                    set_floorSwitch(variantsData[5].toInt())
                    set_bucketFloorMultiplier(variantsData[6].split("@")
                        .map { it.split("_").map { it.toDouble() } })
                    set_bucketCeilMultiplier(variantsData[7].split("@")
                        .map { it.split("_").map { it.toDouble() } })
                    set_bucketReloadCap(variantsData[8].split("_")
                        .map { it.toInt() })
                    set_reloadCpmThreshold(variantsData[9].toDouble())
                    set_timeToInitialize(variantsData[10].toInt())
                    set_reloadNotShownCooldown(variantsData[11].toInt())
                    set_localTimeFloorModifier(variantsData[12].split("@")
                        .mapNotNull {
                            // Each entry splits on either "_" or "^", so "9_17^1.2" gives
                            // Triple(9, 17, 1.2). Entries with fewer than three parts are dropped,
                            // and extra parts are ignored.
                            val split = it.split("_", "^")
                            if (split.size < 3)
                                null
                            else
                                Triple(split[0].toInt(), split[1].toInt(), split[2].toDouble())
                        })
                    set_minMemoryBucket(variantsData[13].split("_")
                        .map { it.toInt() })
                    set_maxAdUnitsBucket(variantsData[14].split("_")
                        .map { it.toInt() })
                    // Only the exact text "1" enables this; "true" or " 1" read as false.
                    set_otherSourceBucketChangeEligible(variantsData[15] == "1")
                    set_cpmBucket(variantsData[16].split("_")
                        .map { it.toDouble() })
                    set_cpmBucketFloorMultiplier(variantsData[17].split("_")
                        .map { it.toDouble() })
                    // "@" separates the buckets and "_" the pair within one, so "5_10@20_30" gives
                    // [(5, 10), (20, 30)]. Short entries are dropped, which can then fail the size
                    // check.
                    set_bucketRetryTimeGap(variantsData[18].split("@")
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

                    set_fallingFloorWithDeductLogic(
                        variantsData[19].split(
                            "_"
                        )
                            .mapNotNull { pairLogic -> val variantsData = pairLogic.split("@")
                                if (variantsData.size < 2)
                                    null
                                else
                                    Pair(variantsData[0].toInt(),variantsData[1].toDouble()) })

                    set_minimumFloorValue(
                        variantsData[20].split(
                            "_"
                        ).map { it.toDouble() })

                    // Country codes stay as strings and pair by index with floorValueForCountry.
                    // validateBucketSizes enforces that the two have equal lengths.
                    set_countryForFloors(
                        variantsData[21].split(
                            "_"
                        )
                    )
                    set_floorValueForCountry(
                        variantsData[22].split(
                            "_"
                        ).map { it.toDouble() })

                    // Validation runs only after every field is stored. A mismatch returns false
                    // straight away, without trying the remaining variants, and leaves the parsed
                    // values set.
                    if (!validateBucketSizes()) return Pair(false, runtimeData)
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): payerNonPayerMinDiff ${
                            get_payerNonPayerMinDiff()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): minMemoryAvailable ${
                            get_minMemoryAvailable()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): adLoadedBuckets ${
                            get_adLoadedBuckets()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): priceHistImps ${
                            get_priceHistImps()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): floorSwitch ${
                            get_floorSwitch()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): bucketFloorMultiplier ${
                            get_bucketFloorMultiplier()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): bucketCeilMultiplier ${
                            get_bucketCeilMultiplier()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): bucketReloadCap ${
                            get_bucketReloadCap()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): payerEligibleDiffForVi ${
                            get_payerEligibleDiffForVi()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): timeToInitialize ${
                            get_timeToInitialize()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): reloadCpmThreshold ${
                            get_reloadCpmThreshold()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): reloadNotShownCooldown ${
                            get_reloadNotShownCooldown()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): retryTimeGap ${
                            get_retryTimeGap()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): minMemoryBucket ${
                            get_minMemoryBucket()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): maxAdUnitsBucket ${
                            get_maxAdUnitsBucket()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): localTimeFloorModifier ${
                            get_localTimeFloorModifier()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): otherSourceBucketChangeEligible ${
                            get_otherSourceBucketChangeEligible()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): cpmBucket ${
                            get_cpmBucket()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): cpmBucketFloorMultiplier ${
                            get_cpmBucketFloorMultiplier()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): bucketRetryTimeGap ${
                            get_bucketRetryTimeGap()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): fallingFloorWithDeductLogic ${
                            get_fallingFloorWithDeductLogic()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): minimumFloorValue ${
                            get_minimumFloorValue()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): countryForFloors ${
                            get_countryForFloors()
                        }"
                    )
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): floorValueForCountry ${
                            get_floorValueForCountry()
                        }"
                    )
                    // Stop at the first match so later sets cannot overwrite its fields.
                    break
                } else {
                    Logger.d(
                        "Mediation:",
                        "AdTypeRuntime($adType): loadRuntime: required variant not present in $requiredVariantList"
                    )
                }
            }
        } catch (e: Exception) {
            // This catches any parse exception thrown after the variant was matched, such as a bad
            // number or a missing field.
            Logger.e(
                "Mediation:",
                "AdTypeRuntime($adType): Could not parse adType runtime ",
                e
            )
            return Pair(false, runtimeData ?: "null")
        }
        // Success depends on runtimeId. hasVariant is always false here.
        return Pair(get_runtimeId() != -1 || hasVariant, runtimeData)
    }

    /**
     * This joins the fields with ":", but list fields print as "[1, 2]", so the result cannot be
     * fed back to loadRuntime.
     */
    override fun toString(): String {
        return "${get_payerNonPayerMinDiff()}:" +
                "${get_minMemoryAvailable()}:" +
                "${get_adLoadedBuckets()}:" +
                "${get_priceHistImps()}:" +
                "${get_floorSwitch()}:" +
                "${get_bucketFloorMultiplier()}:" +
                "${get_bucketCeilMultiplier()}:" +
                "${get_bucketReloadCap()}:" +
                "${get_payerEligibleDiffForVi()}:" +
                "${get_timeToInitialize()}:" +
                "${get_reloadCpmThreshold()}:" +
                "${get_reloadNotShownCooldown()}:" +
                "${get_localTimeFloorModifier()}:" +
                "${get_minMemoryBucket()}:${get_maxAdUnitsBucket()}:" +
                "${get_otherSourceBucketChangeEligible()}:" +
                "${get_cpmBucket()}:" +
                "${get_cpmBucketFloorMultiplier()}:" +
                "${get_bucketRetryTimeGap()}:" +
                "${get_fallingFloorWithDeductLogic()}:" +
                "${get_minimumFloorValue()}:" +
                "${get_countryForFloors()}:" +
                "${get_floorValueForCountry()}"
    }
}
