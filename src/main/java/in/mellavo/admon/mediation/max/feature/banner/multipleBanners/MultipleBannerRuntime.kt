/*
 * Holds the multiple-banner settings and parses them from a runtime string, with defaults in use
 * until a block matches. loadRuntime splits on "##" and needs at least two blocks. It takes the
 * first valid block whose "_"-separated id list passes FeatureUtil.isUserVariantEligible with 2 as
 * its first argument. From that block it copies the eight remaining ":" fields into the properties
 * and stores the block index in runtimeId. toString writes the values back out, colon-joined, for
 * health reporting.
 */
package `in`.mellavo.admon.mediation.max.feature.banner.multipleBanners

import `in`.mellavo.admon.util.FeatureUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class MultipleBannerRuntime {
    var eligibleDiff: Int = 0
    var minMemoryAvailable: Int = -1
    var maxBannerAdUnits: Int = 3
    var refreshInterval: Int = 10
    var reloadInterval: Int = 10
    var bannerThreshold: Int = 2
    var trackingFraction: Double = 1.0
    var payerFlag: List<Int> = mutableListOf(0, 1)
    /**
     * Stays -1 while no block has matched; MultipleBanner treats any negative value as ineligible.
     */
    var runtimeId: Int = -1

    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d("Mediation: Max: Feature:", "MultipleBanner: loadRuntime: runtimeData - $runtimeData")
        try {
            // Trailing empty blocks are dropped, so "x##" counts as one block and fails the size
            // check.
            val variantsList: Array<String> = runtimeData.split("##").dropLastWhile { it.isEmpty() }.toTypedArray()

            if (variantsList.size < 2) {
                return false
            } else {
                // index counts every block, including skipped invalid ones, so runtimeId equals
                // the block's position in the string.
                for (index in variantsList.indices) {
                    val variant = variantsList[index]
                    // A block that isValidString rejects is skipped rather than failing the load.
                    if (MediationUtil.isValidString(variant)) {
                        val runtimeDataOfVariant = variant.split(":").toTypedArray()

                        // A block with fewer than nine fields ends the load with false, even if a
                        // later block would have matched.
                        if (runtimeDataOfVariant.size < 9) {
                            return false
                        }
                        val isVariantEligible = FeatureUtil.isUserVariantEligible(
                            2,
                            runtimeDataOfVariant[0].split("_").map { it.toInt() }
                        )
                        if (isVariantEligible) {
                            // runtimeId is set before the fields are parsed. If a parse below
                            // throws, it keeps this index while loadRuntime returns false.
                            runtimeId = index
                            eligibleDiff = runtimeDataOfVariant[1].toInt()
                            minMemoryAvailable = runtimeDataOfVariant[2].toInt()
                            maxBannerAdUnits = runtimeDataOfVariant[3].toInt()
                            refreshInterval = runtimeDataOfVariant[4].toInt()
                            reloadInterval = runtimeDataOfVariant[5].toInt()
                            bannerThreshold = runtimeDataOfVariant[6].toInt()
                            trackingFraction = runtimeDataOfVariant[7].toDouble()
                            // "0_1" becomes [0, 1], the payer states this variant allows.
                            payerFlag = runtimeDataOfVariant[8].split("_").toTypedArray().map { it.toInt() }.toMutableList()

                            Logger.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: eligibleDiff $eligibleDiff")
                            Logger.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: minMemoryAvailable $minMemoryAvailable")
                            Logger.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: maxBannerAdUnits $maxBannerAdUnits")
                            Logger.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: refreshInterval $refreshInterval")
                            Logger.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: reloadInterval $reloadInterval")
                            Logger.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: bannerThreshold $bannerThreshold")
                            Logger.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: trackingFraction $trackingFraction")
                            Logger.d("Mediation: Max: Feature:", "MultipleBanner: Runtime: payerFlag $payerFlag")
                            break
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            Logger.e("Mediation: Max: Feature:", "MultipleBanner: Could not parse runtime of CachingMultipleBanner", exception)
            // A malformed number here yields false, and fields assigned before the failure keep
            // their new values.
            return false
        }
        // Returns true only when a block matched and every one of its fields parsed.
        return runtimeId != -1
    }


    /**
     * Fields appear in parse order, with the variant ids left out, and payerFlag prints in list
     * form such as "[0, 1]".
     */
    override fun toString(): String {
        return StringBuilder().apply {
            append(eligibleDiff)
            append(":")
            append(minMemoryAvailable)
            append(":")
            append(maxBannerAdUnits)
            append(":")
            append(refreshInterval)
            append(":")
            append(reloadInterval)
            append(":")
            append(bannerThreshold)
            append(":")
            append(trackingFraction)
            append(":")
            append(payerFlag)
        }.toString()
    }
}
