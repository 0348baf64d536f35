/*
 * Parses '#'-separated sets of ':'-separated fields into the settings that RewardedCaching reads.
 * Sets that are empty, have fewer than ten fields, or do not list the user's variant are skipped.
 * The first set that matches decides the result: its non-empty fields overwrite the current
 * values, and the load succeeds only if the four per-bucket lists have equal lengths. Fields are
 * assigned in order, so a parse exception partway through leaves the earlier fields already
 * updated, and the method returns false.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController.v1

import `in`.mellavo.admon.util.Logger

class RewardedCachingRuntimes {
    /**
     * Minimum install day for payers; -1 disables the feature for payers, and the default 0 lets
     * them qualify from the start.
     */
    var payerMinDiff: Int = 0
    var nonPayerMinDiff: Int = 0
    var adUnitsToInit: MutableList<String> = ArrayList()
    var timeToInitialize: Int = 30
    /**
     * Thresholds of ad-loaded counts. The lookup in RewardedCaching picks the bucket before the
     * first threshold larger than the count, so it expects ascending order.
     */
    var adLoadedBucket: MutableList<Int> = ArrayList()
    /**
     * Split on '@' rather than '_' because each entry itself holds two '_'-joined numbers.
     */
    var bucketFloorMultiplier: MutableList<String> = ArrayList()
    var admobFloorFixMultiplier: MutableList<Double> = ArrayList()
    var admobDefaultShowMultiplier: Double = 1.0
    var bucketReloadCap: MutableList<String> = ArrayList()
    var immediateReloadSwitch: Boolean = false

    // Sets are separated by '#', each set holds at least 10 ':'-separated fields
    fun loadRuntimes(runtimeString: String, userAdaptedVariant: Int): Boolean {
        // Number parsing below can throw; the catch turns any such failure into false.
        try {
            val runtimeList = runtimeString.split("#")
            for (sets in runtimeList) {
                if (sets.isEmpty()) {
                    continue
                }
                Logger.d("MultiMediation:", "rewardedCaching: Runtime value: $sets")
                val setArgs = sets.split(":")
                // Indexes 0 through 9 are read without further checks, so shorter sets are
                // skipped.
                if (setArgs.size < 10) {
                    continue
                }
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: eligible variant value: ${setArgs[0]}"
                )
                val variantListStr = setArgs[0].split("_")
                // Field 0 lists the variants as '_'-joined tokens; "2_5" matches user variants 2
                // and 5 only.
                if (variantListStr.contains(userAdaptedVariant.toString())) {
                    if (setArgs[1].isNotEmpty()) {
                        // Field 1 must hold the payer then non-payer minimum day, such as "3_7";
                        // fewer parts end the whole load.
                        val installDay = setArgs[1].split("_")
                        if (installDay.size < 2) {
                            Logger.d(
                                "MultiMediation:",
                                "rewardedCaching: loadRuntimes: payer min diff incorrect, turning off feature"
                            )
                            return false
                        }
                        payerMinDiff = installDay[0].toInt()
                        nonPayerMinDiff = installDay[1].toInt()
                    }
                    if (setArgs[2].isNotEmpty()) {
                        // An empty field keeps the previous or default value rather than clearing
                        // it.
                        adUnitsToInit = setArgs[2].split("_").toMutableList()
                    }
                    if (setArgs[3].isNotEmpty()) {
                        timeToInitialize = setArgs[3].toInt()
                    }
                    if (setArgs[4].isNotEmpty()) {
                        adLoadedBucket = setArgs[4].split("_").map(String::toInt).toMutableList()
                    }
                    if (setArgs[5].isNotEmpty()) {
                        bucketFloorMultiplier = setArgs[5].split("@").toMutableList()
                    }
                    if (setArgs[6].isNotEmpty()) {
                        admobFloorFixMultiplier =
                            setArgs[6].split("_").map(String::toDouble).toMutableList()
                    }
                    if (setArgs[7].isNotEmpty()) {
                        admobDefaultShowMultiplier = setArgs[7].toDouble()
                    }
                    if (setArgs[8].isNotEmpty()) {
                        bucketReloadCap = setArgs[8].split("_").toMutableList()
                    }
                    if (setArgs[9].isNotEmpty()) {
                        immediateReloadSwitch = setArgs[9] == "0"
                    }
                } else {
                    Logger.d(
                        "MultiMediation:",
                        "rewardedCaching: user not in current eligible variant, eligible variants:" + setArgs[0] + ", userVariant:" + userAdaptedVariant + ". reading next set,"
                    )
                    continue
                }
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: loadRuntimes: payerMinDiff: " + payerMinDiff
                )
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: loadRuntimes: nonPayerMinDiff: " + nonPayerMinDiff
                )
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: loadRuntimes: adUnitsToInit: " + adUnitsToInit
                )
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: loadRuntimes: timeToInitialize: " + timeToInitialize
                )
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: loadRuntimes: adLoadedBucket: " + adLoadedBucket
                )
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: loadRuntimes: bucketFloorMultiplier: " + bucketFloorMultiplier
                )
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: loadRuntimes: admobFloorFixMultiplier: " + admobFloorFixMultiplier
                )
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: loadRuntimes: admobDefaultShowMultiplier: " + admobDefaultShowMultiplier
                )
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: loadRuntimes: bucketReloadCap: " + bucketReloadCap
                )
                // Every bucket index must be valid in all four lists, because the lookups reuse
                // one index across them.
                if (adLoadedBucket.size == bucketFloorMultiplier.size && bucketFloorMultiplier.size == bucketReloadCap.size && bucketFloorMultiplier.size == admobFloorFixMultiplier.size) {
                    Logger.d(
                        "MultiMediation:",
                        "rewardedCaching: loadRuntimes: success"
                    )
                    return true
                } else {
                    Logger.d(
                        "MultiMediation:",
                        "rewardedCaching: loadRuntimes: runtimes length do not match, turning off feature"
                    )
                }
                // A matching set ends the search even when its lists mismatch; later sets are
                // never tried.
                return false
            }
            // Reached only when no set names the user's variant.
            Logger.d(
                "MultiMediation:",
                "rewardedCaching: loadRuntimes: user Not in any eligible set of variant, turning off feature."
            )
            return false
        } catch (e: Exception) {
            Logger.e(
                "MultiMediation:",
                "rewardedCaching: loadRuntimes: error parsing runtimes, turning feature off",
                e
            )
            return false
        }
    }
}
