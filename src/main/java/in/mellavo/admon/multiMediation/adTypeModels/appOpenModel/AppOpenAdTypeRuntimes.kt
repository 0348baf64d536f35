/*
 * Picks the app-open ad runtime settings from remote config. getRuntimeData joins three config
 * strings into one text with "##" between them. loadRuntime splits that text back into rows and
 * walks them in order. The first row whose variant list passes FeatureUtil.isUserVariantEligible
 * fills the inherited runtime fields and stops the walk. toString then renders the chosen values
 * as a colon-separated line.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels.appOpenModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.adTypes.AdTypeRuntime
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class AppOpenAdTypeRuntimes : AdTypeRuntime(MediationConstants.AD_TYPE_APP_OPEN) {

    /**
     * Returns the joined text only when all three config strings are valid. If any one of them
     * fails, the result is null.
     */
    private fun getRuntimeData(): String? {
        val runtimeSet1 =
            PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_multi_ao_ad_type_set1")
        val runtimeSet2 =
            PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_multi_ao_ad_type_set2")
        val runtimeSet3 =
            PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_multi_ao_ad_type_set3")
        return if (MediationUtil.isValidString(runtimeSet1) && MediationUtil.isValidString(runtimeSet2) && MediationUtil.isValidString(
                runtimeSet3
            )
        ) {
            "$runtimeSet1##$runtimeSet2##$runtimeSet3"
        } else null
    }

    /**
     * Gives minMemory, adUnits, maxAdUnits bucket, reloadCpm, show multiplier and destroy
     * multiplier in that order. It leaves out _runtimeId and _minMemoryBucket.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(_minMemoryAvailable)
        sb.append(":")
        sb.append(_adUnitsToInit)
        sb.append(":")
        sb.append(_maxAdUnitsBucket)
        sb.append(":")
        sb.append(_reloadCpmThreshold)
        sb.append(":")
        sb.append(_admobDefaultShowMultiplier)
        sb.append(":")
        sb.append(_admobDefaultDestroyMultiplier)
        return sb.toString()
    }

    override fun loadRuntime(): Pair<Boolean, String> {
        val data: String? = getRuntimeData()
        Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: appOpen runtimeData - $data")
        // With no valid data, nothing is parsed and the result is false with the data's text, or
        // "null" if it was null.
        if (!MediationUtil.isValidString(data)) return Pair(false, data ?: "null")
        try {
            val lines = data!!.split("##")
            for ((index, s) in lines.withIndex()) {

                if (MediationUtil.isValidString(s)) {

                    // variants:minMemory:adUnits:maxAdUnits:reloadCpm:showMultiplier:destroyMultiplier
                    val row: List<String> = s.split(":")
                    // Rows with fewer than seven colon fields are skipped without a log. Extra
                    // fields are ignored.
                    if (row.size >= 7) {
                        val variantsStr: List<String> =
                            row[0].split("_")
                        // Pieces that are not integers are dropped. So "1_x_3" gives variants [1,
                        // 3], and "x" gives an empty list.
                        val variants = variantsStr.mapNotNull {
                            it.toIntOrNull()
                        }
                        if (FeatureUtil.isUserVariantEligible(adType, variants)) {

                            // The row's position among the three sets becomes the runtime id. It
                            // is 0, 1 or 2 for the first match, and never -1.
                            _runtimeId = index
                            _minMemoryAvailable =
                                row[1].toIntOrNull() ?: -1
                            // "-1" means no units to init. Otherwise the units are split on "@",
                            // so "AO1_AO2@AO3" gives ["AO1_AO2", "AO3"].
                            _adUnitsToInit =
                                if (row[2] == "-1") {
                                    emptyList()
                                } else {
                                    row[2].split("@")
                                }

                            var maxAdUnits =
                                row[3].toIntOrNull() ?: 1
                            // Zero, negative or non-numeric values all become 1. So "0", "-3" and
                            // "abc" give maxAdUnits 1, while "4" stays 4.
                            if (maxAdUnits == -1 || maxAdUnits < 1) maxAdUnits = 1
                            // The memory bucket is fixed at [0]. The max-units bucket holds the
                            // single value parsed above.
                            _minMemoryBucket = listOf(0)
                            _maxAdUnitsBucket = listOf(maxAdUnits)

                            _reloadCpmThreshold =
                                row[4].toDoubleOrNull()
                                    ?: 0.0

                            // Unlike reloadCpm, which falls back to 0.0, the two multipliers stay
                            // null when not numeric.
                            _admobDefaultShowMultiplier =
                                row[5].toDoubleOrNull()
                            _admobDefaultDestroyMultiplier =
                                row[6].toDoubleOrNull()

                            Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryAvailable $_minMemoryAvailable")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): adUnitsToInit $_adUnitsToInit")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): minMemoryBucket $_minMemoryBucket")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): maxAdUnitsBucket $_maxAdUnitsBucket")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): reloadCpmThreshold $_reloadCpmThreshold")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): admobDefaultShowMultiplier $_admobDefaultShowMultiplier")
                            Logger.d("Mediation:", "AdTypeRuntime($adType): admobDefaultDestroyMultiplier $_admobDefaultDestroyMultiplier")
                            // Only the first eligible row is applied. Later rows are not looked
                            // at, even if they would also match.
                            break
                        } else Logger.d("Mediation:", "AdTypeRuntime($adType): loadRuntime: required variant not present in $variants")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e(
                "Mediation:",
                "AdTypeRuntime($adType): Could not parse app open runtime",
                e
            )
            // A parse failure reports false.
            return Pair(false, data ?: "null")
        }
        // Success means some row matched. If none did, the result is true only when _runtimeId was
        // not -1 before this call.
        return Pair(_runtimeId != -1, data ?: "null")
    }

}
