/*
 * Parses a runtime config string into the banner confirmed-click settings for the user's banner
 * variant. The string holds "##"-separated blocks, and each block holds at least seven
 * ":"-separated fields. The first block whose "_"-separated id list contains the user's banner
 * variant fills the properties. loadRuntime reports whether a block matched, and the properties
 * keep their defaults when none does.
 */
package `in`.mellavo.admon.mediation.max.feature.banner.confirmedClick

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class ConfirmedClickModel() {
    var minDiff: Int = 0
        private set
    var impsDay: List<Int> = listOf(50, 7)
        private set
    var networkThreshold: Map<String, Double> = HashMap()
        private set
    var bannerUnClickable: Int = 0
        private set
    var alternateAdUnit : String = ""
        private set
    var trackingFraction: Double = 1.0
        private set
    /**
     * Index of the matched block within the string, or -1 while no block has matched; loadRuntime
     * derives its result from this value.
     */
    private var runtimeId: Int = -1

    fun loadRuntime(runtimeString: String): Boolean {
        if (MediationUtil.isValidString(runtimeString)) {
            try {
                // Counts blocks so the position of the matching block can be stored in runtimeId.
                var currentVariantId = 0
                for (variantLevelData in runtimeString.split("##")) {
                    val confirmedClickParams = variantLevelData.split(":")
                    // A block with fewer than seven fields ends the whole load with false, even if
                    // a later block would have matched.
                    if (confirmedClickParams.size < 7) {
                        return false
                    }
                    val variantIds = confirmedClickParams[0].split("_").map { it.toInt() }
                    if (variantIds.contains(AdmonMediation.instance.mediation.mediationData.getUserConfig().bannerVariant)) {
                        runtimeId = currentVariantId
                        // Field 1 holds two "_"-separated ints, index 0 for payers and index 1 for
                        // non-payers; "30_60" gives 60 for a non-payer and 30 for a payer.
                        minDiff =
                            if (!AdmonMediation.instance.applicationData.payerStatus) confirmedClickParams[1].split("_")
                                .map { it.toInt() }[1]
                            else confirmedClickParams[1].split("_").map { it.toInt() }[0]
                        // Field 2 is a list of "@"-separated ints; "40@5" becomes [40, 5].
                        impsDay = confirmedClickParams[2].split("@").map { it.toInt() }
                        networkThreshold =
                            confirmedClickParams[3].split("@").map { it.split("_") }
                                .associate { it[0] to it[1].toDouble() }
                        bannerUnClickable = confirmedClickParams[4].toInt()
                        // Field 5 is "flag@unit". The alternate unit is taken only when the flag
                        // is "1" and a unit follows; otherwise the previous value stays.
                        confirmedClickParams[5].split("@").let {
                            if (it.count() > 1 && it[0] == "1") {
                                alternateAdUnit = it[1]
                            }
                        }
                        trackingFraction = confirmedClickParams[6].toDouble()
                        Logger.d("Feature:", "ConfirmedClick: minDiff: $minDiff")
                        Logger.d("Feature:", "ConfirmedClick: impsDay: $impsDay")
                        Logger.d("Feature:", "ConfirmedClick: networkThreshold: $networkThreshold")
                        Logger.d("Feature:", "ConfirmedClick: bannerUnClickable: $bannerUnClickable")
                        Logger.d("Feature:", "ConfirmedClick: alternateAdUnit: $alternateAdUnit")
                        Logger.d("Feature:", "ConfirmedClick: trackingFraction: $trackingFraction")
                        // Only the first matching block is used.
                        break
                    }
                    currentVariantId++
                }
                return runtimeId != -1
            } catch (e: Exception) {
                Logger.e(
                    "Feature:",
                    "ConfirmedClick: exception in loading runtime",
                    e
                )
                return false
            }
        }
        return false
    }
}
