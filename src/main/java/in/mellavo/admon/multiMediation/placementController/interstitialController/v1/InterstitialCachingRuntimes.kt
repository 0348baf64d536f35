/*
 * Parses a configuration string into interstitial caching settings held in public mutable fields,
 * keeping defaults for any position left empty. loadRuntimes splits the string into '#'-separated
 * sets and picks the first set whose eligible-variant list holds the caller's variant. It writes
 * each ':'-separated position of that set into a matching field or into the shared
 * admobPreloadRuntimes object. Its Boolean result tells callers whether to keep the feature on,
 * and until it has run the fields hold only their defaults.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController.v1

import `in`.mellavo.admon.util.Logger

/**
 * Each field starts at a default and is replaced only when loadRuntimes finds a non-empty value at
 * its position, so a later load with blank positions keeps the values from the previous load.
 */
class InterstitialCachingRuntimes {
    var payerMinDiff : Int  = 0
    var nonPayerMinDiff : Int = 0
    var adUnitsToInit : MutableList<String> = mutableListOf()
    var timeToInitialize : Int = 30
    var adLoadedBucket: List<Int> = mutableListOf()
    var bucketFloorMultiplier: MutableList<String> = mutableListOf()
    var admobFloorFixMultiplier: List<Double> = mutableListOf()
    var admobFloorFixMultiplierPreload: List<Double> = mutableListOf()
    var admobDefaultShowMultiplier:Double = 0.6
    var bucketReloadCap: MutableList<String> = mutableListOf()
    var reloadAdUnitFlag : Boolean = true
    var admobDefaultDestroyMultiplier = 0.6
    var immediateRequestSwitch = false
    /**
     * Positions 13 to 16 assign this object's properties in place; the reference itself is never
     * replaced, so anyone holding it sees the new values.
     */
    var admobPreloadRuntimes: AdmobPreloadRuntimes = AdmobPreloadRuntimes()
    var reloadCpmThreshold : Double = 0.0

    /**
     * Returns true only when a matching set parses without error and its five per-bucket lists
     * have equal lengths. Fields are written as they are parsed, so a failure partway through
     * leaves earlier positions already updated even though false is returned. Example: with
     * runtimeString "1_2:...#3:..." and interstitialVariant 3, the first set is skipped and the
     * second is used.
     */
    fun loadRuntimes(runtimeString : String, interstitialVariant : Int): Boolean{
        try {
            val variants = runtimeString.split("#")
            for(variant in variants){
                if(variant.isEmpty()) continue
                val runtimeArray = variant.split(":")
                // Sets with fewer than 17 positions are skipped without a log line; position 17 is
                // optional.
                if(runtimeArray.size < 17) continue
                val eligibleSet = runtimeArray[0].split("_")
                // Matching compares exact strings, so variant 3 matches "3" but not "03".
                if(!eligibleSet.contains(interstitialVariant.toString())){
                    Logger.d("MultiMediation:",
                        "interstitialCaching: user not in current eligible variant, eligible variants:${variant[0]}, userVariant:${interstitialVariant}. reading next set,")
                    continue
                }

                // Position 1 must hold two '_'-separated integers, payer first; a single value
                // ends parsing with false instead of moving on to another set.
                if (runtimeArray[1].isNotEmpty()) {
                    val minDiffs = runtimeArray[1].split("_")
                    if (minDiffs.size >= 2) {
                        payerMinDiff = minDiffs[0].toInt()
                        nonPayerMinDiff = minDiffs[1].toInt()
                    } else {
                        Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: payer min diff incorrect, turning off feature")
                        return false
                    }
                }

                if (runtimeArray[2].isNotEmpty()) {
                    adUnitsToInit = runtimeArray[2].split("_").toMutableList()
                }

                if (runtimeArray[3].isNotEmpty()) {
                    timeToInitialize = runtimeArray[3].toInt()
                }

                if (runtimeArray[4].isNotEmpty()) {
                    adLoadedBucket = runtimeArray[4].split("_").map { it.toInt() }.toMutableList()
                }

                if (runtimeArray[5].isNotEmpty()) {
                    // Entries are split on '@' rather than '_' and kept as strings, so any '_'
                    // inside an entry stays part of that entry.
                    bucketFloorMultiplier = runtimeArray[5].split("@").toMutableList()
                }

                if (runtimeArray[6].isNotEmpty()) {
                    admobFloorFixMultiplier = runtimeArray[6].split("_").map { it.toDouble() }.toMutableList()
                }

                if (runtimeArray[7].isNotEmpty()) {
                    admobDefaultShowMultiplier = runtimeArray[7].toDouble()
                }

                if (runtimeArray[8].isNotEmpty()) {
                    bucketReloadCap = runtimeArray[8].split("_").toMutableList()
                }

                if (runtimeArray[9].isNotEmpty()) {
                    // Any value other than "1" turns the flag off.
                    reloadAdUnitFlag = runtimeArray[9] == "1"
                }

                if (runtimeArray[10].isNotEmpty()) {
                    reloadCpmThreshold = runtimeArray[10].toDouble()
                }

                if (runtimeArray[11].isNotEmpty()) {
                    admobDefaultDestroyMultiplier = runtimeArray[11].toDouble()
                }

                if (runtimeArray[12].isNotEmpty()) {
                    immediateRequestSwitch = runtimeArray[12] == "0"
                }

                if (runtimeArray[13].isNotEmpty()) {
                    admobPreloadRuntimes.preloadMultiplierThreshold = runtimeArray[13].split("@").toMutableList()
                }

                if (runtimeArray[14].isNotEmpty()) {
                    admobPreloadRuntimes.maxAdsToPreload = runtimeArray[14].split("_").map { it.toInt() }.toMutableList()
                }

                if (runtimeArray[15].isNotEmpty()) {
                    admobPreloadRuntimes.preloadDestroyThreshold = runtimeArray[15].split("_").toMutableList()
                }

                if (runtimeArray[16].isNotEmpty()) {
                    val retryData = runtimeArray[16].split("_")
                    // A retry position without exactly two parts is ignored and leaves both retry
                    // settings unchanged.
                    if(retryData.size == 2){
                        admobPreloadRuntimes.retryCountBeforeFloorDecrease = retryData[0].toInt()
                        admobPreloadRuntimes.floorDecreaseMultiplier = retryData[1].toDouble()
                    }
                }

                // When position 17 is absent, admobFloorFixMultiplierPreload keeps its earlier
                // value. On a first load that value is empty, which fails the length check below
                // unless the other bucket lists are empty too.
                if (runtimeArray.size > 17 && runtimeArray[17].isNotEmpty()) {
                    admobFloorFixMultiplierPreload = runtimeArray[17].split("_").map { it.toDouble() }.toMutableList()
                }

                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: payerMinDiff: ${payerMinDiff}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: nonPayerMinDiff: ${nonPayerMinDiff}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: adUnitsToInit: ${adUnitsToInit}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: timeToInitialize: ${timeToInitialize}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: adLoadedBucket: ${adLoadedBucket}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: bucketFloorMultiplier: ${bucketFloorMultiplier}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: admobFloorFixMultiplier: ${admobFloorFixMultiplier}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: admobDefaultShowMultiplier: ${admobDefaultShowMultiplier}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: bucketReloadCap: ${bucketReloadCap}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: reloadAdUnitFlag: ${reloadAdUnitFlag}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: reloadCpmThreshold: ${reloadCpmThreshold}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: admobDefaultDestroyMultiplier: ${admobDefaultDestroyMultiplier}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: preloadMultiplierThreshold: ${admobPreloadRuntimes.preloadMultiplierThreshold}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: maxAdsToPreload: ${admobPreloadRuntimes.maxAdsToPreload}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: preloadDestroyThreshold: ${admobPreloadRuntimes.preloadDestroyThreshold}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: retryCountBeforeFloorDecrease: ${admobPreloadRuntimes.retryCountBeforeFloorDecrease}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: floorDecreaseMultiplier: ${admobPreloadRuntimes.floorDecreaseMultiplier}")
                Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: admobFloorFixMultiplierPreload: ${admobFloorFixMultiplierPreload}")


                // Only the first matching set is ever used, because this returns whether or not
                // the lengths agree. Example: adLoadedBucket "1_3_5" gives three entries, so
                // bucketFloorMultiplier, bucketReloadCap, admobFloorFixMultiplier and
                // admobFloorFixMultiplierPreload must each hold three as well.
                return if (adLoadedBucket.size != bucketFloorMultiplier.size || bucketFloorMultiplier.size != bucketReloadCap.size
                    || admobFloorFixMultiplier.size != bucketReloadCap.size || admobFloorFixMultiplierPreload.size != bucketReloadCap.size
                ) {
                    Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: runtimes length do not match, turning off feature")
                    false
                }else{
                    Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: success")
                    true
                }

            }
            // Reached when every set was empty, too short or did not list the variant.
            Logger.d("MultiMediation:", "interstitialCaching: loadRuntimes: user Not in any eligible set of variant, turning off feature.")
            return false
        }catch (e :Exception){
            Logger.e("MultiMediation:", "interstitialCaching: loadRuntimes: error parsing runtimes, turning feature off", e)
            return false
        }
    }
}
