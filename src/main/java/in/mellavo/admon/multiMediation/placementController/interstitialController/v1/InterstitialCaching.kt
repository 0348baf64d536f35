/*
 * Decides whether interstitial caching is turned on and serves its settings from remote runtime
 * config. loadInterstitialCaching fetches three config strings and passes them to an
 * InterstitialCachingRuntimes instance to parse for the given variant. It sets
 * interstitialCachingEnabled only when parsing succeeds and the payer or non-payer day threshold
 * is met. The other getters read the parsed values. The getters that depend on load count first
 * turn a loaded-ad count into a bucket index with calculateFinalIndexForLoadCount, then read
 * parallel lists at that index. Lookups that are out of range or that fail return sentinel values
 * instead of throwing, so callers must check for them.
 */
package `in`.mellavo.admon.multiMediation.placementController.interstitialController.v1

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.util.Logger

class InterstitialCaching {

    /**
     * Holds the parsed settings that every getter reads. Before a successful load, the getters
     * return whatever values this object starts with.
     */
    private val interstitialCachingRuntimes = InterstitialCachingRuntimes()
    /**
     * Only loadInterstitialCaching sets this to true, and nothing in this class sets it back to
     * false. A later load that fails leaves an earlier true in place.
     */
    var interstitialCachingEnabled: Boolean = false

    fun loadInterstitialCaching(interstitialVariant: Int): Boolean {

        Logger.d(
            "MultiMediation:",
            "interstitialCaching: loading runtimes"
        )

        // The three keys are fetched separately, then joined in set1, set2, set3 order into one
        // "#"-separated string, so the parser gets a single combined value.
        val runtime1 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_multi_inter_set1")
        val runtime2 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_multi_inter_set2")
        val runtime3 = PrebidUtils.getRuntimeConfig(AdmonMediation.Companion, "admon_multi_inter_set3")

        val loadStatus = interstitialCachingRuntimes.loadRuntimes(
            runtime1 + "#" + runtime2 + "#" + runtime3,
            interstitialVariant
        )

        // Eligibility is checked only after parsing succeeds, because checkEligibility reads the
        // day thresholds that the parse fills in.
        if (loadStatus) {

            Logger.d(
                "MultiMediation:",
                "interstitialCaching: runtime loading success, checking eligibility"
            )

            // check user installation eligibility for inter caching and log it
            if (checkEligibility()) {
                Logger.d(
                    "MultiMediation:",
                    "interstitialCaching: userEligible"
                )

                interstitialCachingEnabled = true
                return true
            } else {
                Logger.d(
                    "MultiMediation:",
                    "interstitialCaching: user not eligible"
                )
            }
        }
        return false

    }

    /**
     * Payers and non-payers each have their own minimum, and a minimum of -1 turns caching off for
     * that group. Example: a payer with payerMinDiff 3 is rejected when calendarDay is 2 and
     * accepted when it is 3.
     */
    private fun checkEligibility(): Boolean {
        val isPayer = PrebidUtils.isPayer(AdmonMediation.Companion)
        val userAgeInDays = PrebidUtils.calendarDay(AdmonMediation.Companion)
        if (isPayer && interstitialCachingRuntimes.payerMinDiff != -1) {
            if (userAgeInDays >= interstitialCachingRuntimes.payerMinDiff)
                return true
        } else if (!isPayer && interstitialCachingRuntimes.nonPayerMinDiff != -1) {
            if (userAgeInDays >= interstitialCachingRuntimes.nonPayerMinDiff) return true
        }
        return false
    }

    /*  --------------- calling class methods ------------ */
    fun getAdUnitsToInit(): List<String> {
        return interstitialCachingRuntimes.adUnitsToInit
    }

    fun getTimeToInitialize(): Int {
        return interstitialCachingRuntimes.timeToInitialize
    }

    fun getPreloadMultiplierThresholdWithIndex(loadedCount: Int): Pair<String, Int> {
        try {
            val finalIndex = calculateFinalIndexForLoadCount(loadedCount)
            // finalIndex is -1 when loadedCount is below the first bucket bound or when there are
            // no buckets. The size check covers a threshold list shorter than the bucket list. The
            // index is returned with the value so the caller knows which bucket applied.
            if (finalIndex == -1 || finalIndex >= interstitialCachingRuntimes.admobPreloadRuntimes.preloadMultiplierThreshold.size) return Pair("", -1)
            return Pair(interstitialCachingRuntimes.admobPreloadRuntimes.preloadMultiplierThreshold[finalIndex], finalIndex)
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "interstitialCaching: getPreloadMultiplierThresholdWithIndex", e)
        }
        return Pair("", -1)
    }

    fun getPreloadDestroyThresholdWithIndex(loadedCount: Int): Pair<Double, Int> {
        try {
            val finalIndex = calculateFinalIndexForLoadCount(loadedCount)
            // Uses the same guard as the multiplier lookup, and converts the stored entry to a
            // Double.
            if (finalIndex == -1 || finalIndex >= interstitialCachingRuntimes.admobPreloadRuntimes.preloadDestroyThreshold.size) return Pair(0.00, -1)
            return Pair(
                interstitialCachingRuntimes.admobPreloadRuntimes.preloadDestroyThreshold[finalIndex].toDouble(),
                finalIndex
            )
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "interstitialCaching: getPreloadDestroyThresholdWithIndex", e)
        }
        return Pair(0.00, -1)
    }

    fun getMaxAdsToPreload(loadedCount: Int): Int {
        try {
            val finalIndex = calculateFinalIndexForLoadCount(loadedCount)
            // Returns -1 both when no bucket applies and when the list has no entry at that index.
            if (finalIndex == -1 || finalIndex >= interstitialCachingRuntimes.admobPreloadRuntimes.maxAdsToPreload.size) return -1
            return interstitialCachingRuntimes.admobPreloadRuntimes.maxAdsToPreload[finalIndex]
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "interstitialCaching: getMaxAdsToPreload", e)
        }
        return -1
    }

    fun getReloadCpmThreshold(): Double {
        return interstitialCachingRuntimes.reloadCpmThreshold
    }

    fun getReloadAdUnitFlag(): Boolean {
        return interstitialCachingRuntimes.reloadAdUnitFlag
    }

    /**
     * The second value of the pair is the bucket index, and it is -1 whenever no cap could be
     * read.
     */
    fun getBucketReloadCapValueIndex(loadedCount: Int): Pair<Int, Int> {
        try {
            val finalIndex = calculateFinalIndexForLoadCount(loadedCount)
            if (finalIndex == -1 || finalIndex >= interstitialCachingRuntimes.bucketReloadCap.size) return Pair(-1, -1)
            return Pair(interstitialCachingRuntimes.bucketReloadCap[finalIndex].toInt(), finalIndex)
        } catch (e: Exception) {
            Logger.d(
                "MultiMediation:",
                "interstitialCaching: getBucketReloadCapValueIndex: exception in reloadCapIndex: $e"
            )
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return Pair(-1, -1)
    }

    fun getBucketFloorMultiplier(loadedCount: Int): Pair<Double, Double> {
        try {
            val finalIndex = calculateFinalIndexForLoadCount(loadedCount)
            if (finalIndex == -1 || finalIndex >= interstitialCachingRuntimes.bucketFloorMultiplier.size) return Pair(0.0, 0.0)
            // Each entry has the form "<first>_<second>", so "1.5_0.8" gives (1.5, 0.8). An entry
            // with any other number of parts gives (0.0, 0.0), and a part that is not a number
            // throws and falls through to the catch.
            val multiplier = interstitialCachingRuntimes.bucketFloorMultiplier[finalIndex].split("_")
            if(multiplier.size != 2) return Pair(0.0, 0.0)
            return Pair(multiplier[0].toDouble(), multiplier[1].toDouble())
        } catch (e: Exception) {
            Logger.d(
                "MultiMediation:",
                "interstitialCaching: getBucketFloorMultiplier: exception in reloadCapIndex: $e"
            )
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return Pair(0.0, 0.0)
    }

    fun getImmediateReloadSwitch(): Boolean {
        return interstitialCachingRuntimes.immediateRequestSwitch
    }

    // Index of the bucket before the first one above loadedCount; last bucket if none is above
    private fun calculateFinalIndexForLoadCount(loadedCount: Int): Int {
        var finalIndex = -1
        // Assumes the bucket bounds are in ascending order. With bounds [0, 5, 10], a count of 7
        // first falls below index 2 and returns 1, a count of 12 is above every bound and returns
        // 2, and a count of -1 falls below index 0 and returns -1.
        for (idx in interstitialCachingRuntimes.adLoadedBucket.indices) {
            if (loadedCount < interstitialCachingRuntimes.adLoadedBucket[idx]) {
                finalIndex = idx
                break
            }
        }
        // An empty bucket list gives -1 here, which every caller treats as meaning no bucket.
        if (finalIndex == -1) return interstitialCachingRuntimes.adLoadedBucket.size - 1
        return finalIndex - 1
    }

    fun getAdmobDefaultShowMultiplier(): Double {
        return interstitialCachingRuntimes.admobDefaultShowMultiplier
    }

    fun getAdmobDefaultDestroyMultiplier(): Double {
        return interstitialCachingRuntimes.admobDefaultDestroyMultiplier
    }

    /**
     * An index at or past the end of the selected list gives the neutral value 1.0. A negative
     * index throws when the list is read, and the catch also ends in 1.0.
     */
    fun getAdmobFloorFixMultiplier(bucketCapIndex: Int, isPreloadAdUnit: Boolean): Double {
        try {
            if (isPreloadAdUnit) {
                if (interstitialCachingRuntimes.admobFloorFixMultiplierPreload.size <= bucketCapIndex) return 1.0
                return interstitialCachingRuntimes.admobFloorFixMultiplierPreload[bucketCapIndex]
            } else {
                if (interstitialCachingRuntimes.admobFloorFixMultiplier.size <= bucketCapIndex) return 1.0
                return interstitialCachingRuntimes.admobFloorFixMultiplier[bucketCapIndex]
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
        }
        return 1.0
    }

    /**
     * Returns the object this instance holds, so anything read through it reflects the most recent
     * load.
     */
    fun getAdmobPreloadRuntimes(): AdmobPreloadRuntimes {
        return interstitialCachingRuntimes.admobPreloadRuntimes
    }
}
