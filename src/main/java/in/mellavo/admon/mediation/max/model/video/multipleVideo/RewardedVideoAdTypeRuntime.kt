/*
 * Reads the rewarded ad type settings from three remote config keys and applies the first set the
 * current user qualifies for. loadRuntime drives the flow. getRuntimeData joins the three strings
 * with "##", and each set is split on ":" into at least 20 fields. Field 0 holds the variant ids,
 * and the rest of the chosen set are written into the fields inherited from AdTypeRuntime.
 * validateBucketSizes then checks the per-bucket list lengths before success is reported. The
 * result pairs that success flag with the raw config text for the caller.
 */
package `in`.mellavo.admon.mediation.max.model.video.multipleVideo

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class RewardedVideoAdTypeRuntime: AdTypeRuntime(MediationConstants.AD_TYPE_REWARDED) {

    /**
     * Returns null unless all three keys hold a valid string, so one missing key disables every
     * set. The join order fixes set1 as index 0, set2 as 1 and set3 as 2, which later becomes
     * _runtimeId.
     */
    private fun getRuntimeData(): String? {
        val rv1 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_rv_ad_type_set1")
        val rv2 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_rv_ad_type_set2")
        val rv3 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_rv_ad_type_set3")
        return if (MediationUtil.isValidString(rv1) && MediationUtil.isValidString(rv2) && MediationUtil.isValidString(rv3)) "$rv1##$rv2##$rv3"
        else null
    }

    // every bucket list has to match the size of adLoadedBuckets, and the memory and ad unit buckets each other
    private fun validateBucketSizes(): Boolean {
        // A local copy lets Kotlin smart-cast the list to non-null for the size checks below.
        val adLoadedBuckets = _adLoadedBuckets
        if (adLoadedBuckets != null) {
            val size = adLoadedBuckets.size
            val bucketsMatch = _bucketFloorMultiplier?.size == size &&
                    _bucketCeilMultiplier?.size == size &&
                    _bucketReloadCap?.size == size
            // These two lists are compared only with each other, not with adLoadedBuckets, and
            // both being null counts as a match.
            val memoryBucketsMatch = _minMemoryBucket?.size == _maxAdUnitsBucket?.size
            if (bucketsMatch && memoryBucketsMatch) return true
            Logger.w(
                "Mediation:",
                "AdTypeRuntime($adType): size mismatch \u2014 adLoadedBuckets=$size" +
                        " floorMul=${_bucketFloorMultiplier?.size}" +
                        " ceilMul=${_bucketCeilMultiplier?.size}" +
                        " reloadCap=${_bucketReloadCap?.size}" +
                        " minMemoryBucket=${_minMemoryBucket?.size}" +
                        " maxAdUnitsBucket=${_maxAdUnitsBucket?.size}" +
                        ". Rolling back all to defaults."
            )
        }
        // Reached when adLoadedBuckets is null, or after the mismatch has been logged.
        return false
    }

    override fun loadRuntime(): Pair<Boolean, String> {
        val runtimeData = getRuntimeData()
        Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: adType runtimeData - $runtimeData")

        // A null result from getRuntimeData is reported as the text "null" alongside false.
        if (!MediationUtil.isValidString(runtimeData))
            return Pair<Boolean, String>(false, runtimeData ?: "null")

        try {
            // Splits on the same "##" separator getRuntimeData joined with, so each index is a
            // config set position.
            val adTypeRuntimeDataList = runtimeData!!.split("##")
            for ((index, adTypeRuntimeData) in adTypeRuntimeDataList.withIndex()) {
                if (MediationUtil.isValidString(adTypeRuntimeData)) {
                    val adTypeRuntimeDataSplit = adTypeRuntimeData.split(":")
                    // Sets with fewer than 20 colon fields are skipped without a log. Fields 16 to
                    // 18 are not read here.
                    if (adTypeRuntimeDataSplit.size >= 20) {
                        // Non-numeric variant ids are dropped instead of failing the parse.
                        // Example: "3_x_7" gives [3, 7].
                        val variants = adTypeRuntimeDataSplit[0].split("_").mapNotNull { it.toIntOrNull() }
                        if (FeatureUtil.isUserVariantEligible(adType, variants)) {
                            // Records which set matched; the final result only tests this against
                            // -1.
                            _runtimeId = index

                            // Any malformed number from here on throws and is caught below, making
                            // the whole load fail.
                            _payerNonPayerMinDiff = adTypeRuntimeDataSplit[1].split("_").map { it.toInt() }
                            _minMemoryAvailable = adTypeRuntimeDataSplit[2].toInt()
                            _adLoadedBuckets = adTypeRuntimeDataSplit[3].split("_").map { it.toInt() }
                            _priceHistImps = adTypeRuntimeDataSplit[4].toInt()
                            _floorSwitch = adTypeRuntimeDataSplit[5].toInt()
                            _bucketFloorMultiplier = adTypeRuntimeDataSplit[6].split("@").map { multiplier ->
                                multiplier.split("_").map { it.toDouble() }
                            }
                            _bucketCeilMultiplier = adTypeRuntimeDataSplit[7].split("@").map { multiplier ->
                                multiplier.split("_").map { it.toDouble() }
                            }
                            _bucketReloadCap = adTypeRuntimeDataSplit[8].split("_").map { it.toInt() }
                            _payerEligibleDiffForVi = adTypeRuntimeDataSplit[9].split("_").map { it.toInt() }
                            _timeToInitialize = adTypeRuntimeDataSplit[10].toInt()
                            _reloadNotShownCooldown = adTypeRuntimeDataSplit[11].toInt()
                            // Becomes a min/max pair only when at least two entries exist;
                            // otherwise it is null, and extra entries are ignored. Example: "5_30"
                            // gives (5, 30).
                            _retryTimeGap = adTypeRuntimeDataSplit[12].split("_").takeIf { it.size >= 2 }
                                ?.let { (min, max) -> min.toInt() to max.toInt() }
                            _reloadCpmThreshold = adTypeRuntimeDataSplit[13].toDouble()
                            _minMemoryBucket = adTypeRuntimeDataSplit[14].split("_").map { it.toInt() }
                            _maxAdUnitsBucket = adTypeRuntimeDataSplit[15].split("_").map { it.toInt() }
                            // True only for the exact text "1"; any other value, including "true",
                            // gives false.
                            _otherSourceBucketChangeEligible = adTypeRuntimeDataSplit[19] == "1"

                            // if some list has incorrect size then the runtime is reported as not loaded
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
                            Logger.d("Mediation:", "AdTypeRuntime($adType): otherSourceBucketChangeEligible $_otherSourceBucketChangeEligible")
                            // Stops at the first eligible set, so set1 takes priority over set2
                            // and set3.
                            break
                        } else {
                            Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: required variant not present in $variants")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e("Mediation:", "AdTypeRuntime($adType): Could not parse adType runtime ", e)
            // Any parse exception reports false with the raw config text.
            return Pair(false, runtimeData ?: "null")
        }

        // False when no set had both enough fields and an eligible variant.
        return Pair((_runtimeId != -1), runtimeData!!)
    }

    /**
     * Joins the current field values with ":". This does not reproduce the input format: there is
     * no variant field, and it includes values this class does not parse.
     */
    override fun toString(): String = "$_payerNonPayerMinDiff" +
            ":$_minMemoryAvailable" +
            ":$_adLoadedBuckets" +
            ":$_priceHistImps" +
            ":$_floorSwitch" +
            ":$_bucketFloorMultiplier" +
            ":$_bucketCeilMultiplier" +
            ":$_bucketReloadCap" +
            ":$_payerEligibleDiffForVi" +
            ":$_timeToInitialize" +
            ":$_reloadCpmThreshold" +
            ":$_reloadNotShownCooldown" +
            ":$_retryTimeGap" +
            ":$_minMemoryBucket" +
            ":$_maxAdUnitsBucket" +
            ":$_adUnitsToInit" +
            ":$_admobFloorFixMultiplier" +
            ":${_admobDefaultShowMultiplier}" +
            ":$_otherSourceBucketChangeEligible"
}
