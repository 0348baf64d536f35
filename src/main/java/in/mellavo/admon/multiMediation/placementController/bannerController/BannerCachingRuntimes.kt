/*
 * Holds the banner caching settings and fills them from the remote config string. loadRuntimes
 * walks the '#'-separated sets and uses the first one that has at least 15 fields and lists the
 * user's variant. It writes that set's fields into these vars and into bannerPriceCeiling, then
 * returns, so later sets are never read. Empty fields keep their current values. Loading succeeds
 * only when the ad unit, refresh and reload lists have equal length, because BannerCaching indexes
 * all three by the ad unit's position.
 */
package `in`.mellavo.admon.multiMediation.placementController.bannerController

import `in`.mellavo.admon.util.Logger

class BannerCachingRuntimes() {
    /**
     * Until loading, both values are 0; a value of -1 makes BannerCaching.checkEligibility reject
     * every user in that group.
     */
    var payerMinDiff = 0
    var nonPayerMinDiff = 0
    var showEarliestLoadedFlag = false
    /**
     * Parallel to adUnitInitDelays: the delay for the unit at index i sits at the same index
     * there.
     */
    var adUnitsToInit: MutableList<String> = mutableListOf()
    var adUnitInitDelays: MutableList<Int> = mutableListOf()
    /**
     * Also the fallback delay for ad units listed without an explicit ^delay.
     */
    var timeToInitialize = 30 // time to initialize banner
    /**
     * Kept as strings and converted to Int only when getRefreshReloadForAdUnit reads them, so a
     * bad value fails there rather than here.
     */
    var refreshInterval: MutableList<String> = mutableListOf()
    var reloadInterval: MutableList<String> = mutableListOf()
    /**
     * Maps a network name to its (refresh, reload) pair.
     */
    var networksToConsider: MutableMap<String, Pair<Int, Int>> = mutableMapOf()
    var bannerPriceCeiling = BannerPriceCeiling()

    fun getPcbRuntimes(): BannerPriceCeiling {
        return bannerPriceCeiling
    }

    /**
     * runtime sets are separated by '#', the fields of a set by colon as follows.
     * sets with fewer than 15 fields are skipped.
     * 0. Banner Variant (user must belong to this variant)
     * 1. Payer min diff and nonPayer min diff
     * 2. ad units separated by underscore
     * 3. time to initialize banner
     * 4. show earliest loaded
     * 5. refresh intervals of each ad unit
     * 6. reload intervals of each ad unit
     * 7. map of networks to consider and their respective refresh reload intervals
     * 8. min diff for price ceiling
     * 9. banner impressions for bucket
     * 10. ad load buckets
     * 11. ceil multipliers
     * 12. floor multipliers
     * 13. min cpm ceil
     * 14. max cpm floor
     */

    fun loadRuntimes(runtimeString: String, bannerVariant: Int): Boolean {
        try {
            val runtimes = runtimeString.split("#")
            for (runtimeSet in runtimes) {
                // Empty segments come from empty config keys or a trailing '#'.
                if (runtimeSet.isEmpty()) continue
                val runtime = runtimeSet.split(":")
                // A set with too few fields is skipped silently rather than failing the load.
                if(runtime.size < 15) continue
                // The variant field is an underscore list matched by exact token, so "1_3" matches
                // variant 3 but not variant 13.
                if (!runtime[0].split("_").contains(bannerVariant.toString())) continue
                if (runtime[1].isNotEmpty()) {
                    val diff = runtime[1].split("_")
                    // A lone value such as "5" fails the whole load at once; no later set is
                    // tried.
                    if (diff.size < 2) {
                        Logger.d("Mediation:", "bannerCaching: loadRuntimes: payer min diff incorrect, turning off feature")
                        return false
                    }
                    // A non-numeric value throws, and the outer catch then returns false.
                    payerMinDiff = diff[0].toInt()
                    nonPayerMinDiff = diff[1].toInt()
                }
                // This must be parsed before the ad units, because fallbackDelay takes this set's
                // timeToInitialize.
                if (runtime[3].isNotEmpty()) {
                    timeToInitialize = runtime[3].toInt()
                }
                if (runtime[2].isNotEmpty()) {
                    val adUnits = runtime[2].split("_")
                    val fallbackDelay = timeToInitialize
                    Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: parsing adUnitsToInit - entries: $adUnits fallbackDelay: ${fallbackDelay}s")
                    // For example, "bannerA^10_bannerB" with timeToInitialize 30 gives units
                    // [bannerA, bannerB] and delays [10, 30].
                    for (ad in adUnits) {
                        val parts = ad.split("^")
                        // add appends to whatever the lists already hold; they are not cleared
                        // first.
                        adUnitsToInit.add(parts[0])

                        if (parts.size > 1) {
                            try {
                                val delay = parts[1].toInt()
                                adUnitInitDelays.add(delay)
                                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: adUnit ${parts[0]} -> explicit initDelay: ${delay}s")
                            } catch (e: NumberFormatException) {
                                Logger.e("MultiMediation:", "bannerCaching: loadRuntimes: invalid delay for entry $ad, using fallback")
                                adUnitInitDelays.add(fallbackDelay)
                                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: adUnit ${parts[0]} -> fallback initDelay: ${fallbackDelay}s")
                            }
                        } else {
                            adUnitInitDelays.add(fallbackDelay)
                            Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: adUnit ${parts[0]} -> no delay specified, fallback initDelay: ${fallbackDelay}s")
                        }
                    }
                }

                if (runtime[4].isNotEmpty()) {
                    // Only "1" turns the flag on; any other non-empty value turns it off.
                    showEarliestLoadedFlag = runtime[4] == "1"
                }
                if (runtime[5].isNotEmpty()) {
                    refreshInterval = runtime[5].split("_").toMutableList()
                }
                if (runtime[6].isNotEmpty()) {
                    reloadInterval = runtime[6].split("_").toMutableList()
                }
                try {
                    // "-1" means no network overrides. Entries are '^'-separated, each written
                    // name@refresh@reload; for example, "netA@20@40^netB@-1@60" maps netA to (20,
                    // 40) and netB to (-1, 60).
                    if (runtime[7].isNotEmpty() && runtime[7] != "-1") {
                        val networkRuntimes = runtime[7].split("^")
                        for (network in networkRuntimes) {
                            val parts = network.split("@").toMutableList()
                            // An entry without exactly three parts is skipped.
                            if (parts.size != 3) continue
                            networksToConsider[parts[0]] = Pair(parts[1].toInt(), parts[2].toInt())
                        }
                    }
                } catch (e: Exception) {
                    // A failure here only logs: entries parsed before the bad one stay in the map,
                    // and parsing carries on with the price-ceiling fields.
                    Logger.e("MultiMediation:", "Exception in bannerCaching", e)
                }

                //handle pcb runtimes below
                if (runtime[8].isNotEmpty())
                    // Unlike the network field, a parse failure in fields 8 to 14 reaches the
                    // outer catch and fails the whole load.
                    bannerPriceCeiling.minDiff = runtime[8].toInt()
                if (runtime[9].isNotEmpty())
                    // Impressions, ceil and floor multipliers are split on '@', while adLoadBucket
                    // is split on '_' into Ints.
                    bannerPriceCeiling.bannerImpsForBucket = runtime[9].split("@").toMutableList()
                if (runtime[10].isNotEmpty())
                    bannerPriceCeiling.adLoadBucket = runtime[10].split("_").map { it.toInt() }.toMutableList()
                if (runtime[11].isNotEmpty())
                    bannerPriceCeiling.ceilMultipliers = runtime[11].split("@").toMutableList()
                if (runtime[12].isNotEmpty())
                    bannerPriceCeiling.floorMultipliers = runtime[12].split("@").toMutableList()
                if (runtime[13].isNotEmpty())
                    bannerPriceCeiling.minCpmCeil = runtime[13].toDouble()
                if (runtime[14].isNotEmpty())
                    bannerPriceCeiling.maxCpmFloor = runtime[14].toDouble()
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: payerMinDiff: $payerMinDiff")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: nonPayerMinDiff: $nonPayerMinDiff")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: adUnitsToInit: $adUnitsToInit")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: adUnitInitDelays: $adUnitInitDelays")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: timeToInitialize: $timeToInitialize")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: showEarliestLoadedFlag: $showEarliestLoadedFlag")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: refreshInterval: $refreshInterval")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: reloadInterval: $reloadInterval")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: networks: $networksToConsider")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: pcbRuntimes.minDiff: ${bannerPriceCeiling.minDiff}")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: pcbRuntimes.bannerImpsForBucket: ${bannerPriceCeiling.bannerImpsForBucket}")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: pcbRuntimes.adLoadBucket: ${bannerPriceCeiling.adLoadBucket}")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: pcbRuntimes.ceilMultipliers: ${bannerPriceCeiling.ceilMultipliers}")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: pcbRuntimes.floorMultipliers: ${bannerPriceCeiling.floorMultipliers}")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: pcbRuntimes.minCpmCeil: ${bannerPriceCeiling.minCpmCeil}")
                Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: pcbRuntimes.maxCpmFloor: ${bannerPriceCeiling.maxCpmFloor}")
                // For example, two ad units with two refresh values but one reload value returns
                // false. If field 2 was empty, adUnitsToInit keeps its earlier contents for this
                // check.
                if(reloadInterval.size == refreshInterval.size && reloadInterval.size == adUnitsToInit.size){
                    return true
                } else {
                    Logger.d("MultiMediation:", "bannerCaching: loadRuntimes: runtimes length do not match, turning off feature")
                    return false
                }
            }
            // Reached only when no set both had enough fields and listed the variant.
            Logger.d("Mediation:", "bannerCaching: loadRuntimes: user Not in any eligible set of variant, turning off feature.")
            return false
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "bannerCaching: loadRuntimes: error parsing runtimes, turning feature off", e)
            // Fields written before the exception keep their new values even though the load
            // reports failure.
            return false
        }
    }
}
