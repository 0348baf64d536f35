/*
 * Parses rewarded caching settings from remote runtime config and answers per-load-count lookups
 * for bucket floor multipliers, reload caps and AdMob multipliers. loadRewardedCaching must run
 * first: it joins three runtime config strings, passes them to RewardedCachingRuntimes to parse,
 * and then checks the user's payer status and install day. The lookup methods read the same
 * RewardedCachingRuntimes instance and map an ad-loaded count to a bucket index with
 * calculateFinalIndexForLoadCount. Lookup failures return neutral pairs or 1.0 instead of
 * throwing.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController.v1

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.util.Logger

class RewardedCaching {

    /**
     * Filled only by loadRewardedCaching; until then every getter returns the
     * RewardedCachingRuntimes defaults.
     */
    private val rewardedCachingRuntimes: RewardedCachingRuntimes =
        RewardedCachingRuntimes()
    /**
     * Set to true only after both parsing and the eligibility check pass; nothing in this class
     * sets it back to false.
     */
    var rewardedCachingEnabled: Boolean = false
    private var reloadBucketCapIndex = -1

    /**
     * Finds the first threshold greater than the count and steps back one. With thresholds
     * [0,3,6], a count of 4 first fails at index 2 and gives 1, and a count of 7 passes every
     * threshold and gives 2. A count below the first threshold, such as 0 with [1,3], gives -1,
     * which callers treat as no bucket.
     */
    private fun calculateFinalIndexForLoadCount(adLoadedCount: Int): Int {
        var index = -1
        for (i in rewardedCachingRuntimes.adLoadedBucket.indices) {
            if (adLoadedCount < rewardedCachingRuntimes.adLoadedBucket[i]) {
                index = i
                break
            }
        }
        // No threshold exceeded the count, so the last bucket applies; an empty threshold list
        // gives -1 here.
        if (index == -1) {
            //set to last
            index = rewardedCachingRuntimes.adLoadedBucket.size - 1
        } else {
            //reduce 1 from the index that was hit
            //if Ad Loaded count is less than index 1 and Ad Loaded count is equal or more than index 0 then take index 0
            index--
        }
        return index
    }

    private fun checkEligibility(): Boolean {
        val isPayer = PrebidUtils.isPayer(AdmonMediation)
        val installDay = PrebidUtils.calendarDay(AdmonMediation)

        // A minimum day of -1 for the user's group switches the feature off for that group.
        if (isPayer && rewardedCachingRuntimes.payerMinDiff == -1 || !isPayer && rewardedCachingRuntimes.nonPayerMinDiff == -1) {
            return false
        }
        // Users whose install day is still below their group's minimum are not eligible yet.
        if (isPayer && installDay < rewardedCachingRuntimes.payerMinDiff || !isPayer && installDay < rewardedCachingRuntimes.nonPayerMinDiff) {
            return false
        }
        return true
    }

    fun getAdUnitsToInit(): List<String> {
        return rewardedCachingRuntimes.adUnitsToInit
    }

    fun getAdmobDefaultShowMultiplier(): Double {
        return rewardedCachingRuntimes.admobDefaultShowMultiplier
    }

    /**
     * An index past the list end gives 1.0. A negative index passes the size test, throws on
     * access and also ends in 1.0 through the catch.
     */
    fun getAdmobFloorFixMultiplier(reloadCapIndex: Int): Double {
        return try {
            if (rewardedCachingRuntimes.admobFloorFixMultiplier.size > reloadCapIndex) {
                rewardedCachingRuntimes.admobFloorFixMultiplier[reloadCapIndex]
            } else {
                1.0
            }
        } catch (e: Exception) {
            Logger.e(
                "MultiMediation:",
                "Exception occurred",
                e
            )
            1.0
        }
    }

    /**
     * Each bucket entry holds two numbers joined by '_'; "1.2_0.8" yields Pair(1.2, 0.8). A
     * missing bucket or a malformed entry gives (0.0, 0.0).
     */
    fun getBucketFloorMultiplier(adLoadedCount: Int): Pair<Double, Double> {
        return try {
            val reloadCapIndex = calculateFinalIndexForLoadCount(adLoadedCount)
            if (reloadCapIndex == -1 || reloadCapIndex >= rewardedCachingRuntimes.bucketFloorMultiplier.size) {
                return Pair(0.0, 0.0)
            }

            val multiplierValues =
                rewardedCachingRuntimes.bucketFloorMultiplier[reloadCapIndex].split("_")
            if (multiplierValues.size != 2) {
                return Pair(0.0, 0.0)
            }

            Pair(multiplierValues[0].toDouble(), multiplierValues[1].toDouble())
        } catch (e: Exception) {
            Logger.e(
                "MultiMediation:",
                "rewardedCaching: getBucketFloorMultiplier: exception in reloadCapIndex",
                e
            )
            Pair(0.0, 0.0)
        }
    }

    /**
     * Returns the reload cap together with the bucket index it came from, so callers can pass that
     * index to getAdmobFloorFixMultiplier. Returns (-1, -1) when no bucket applies or the cap is
     * not an integer.
     */
    fun getBucketReloadCapValueIndex(adLoadedCount: Int): Pair<Int, Int> {
        return try {
            val reloadCapIndex = calculateFinalIndexForLoadCount(adLoadedCount)
            if (reloadCapIndex == -1 || reloadCapIndex >= rewardedCachingRuntimes.bucketReloadCap.size) {
                return Pair(-1, -1)
            }

            Pair(
                rewardedCachingRuntimes.bucketReloadCap[reloadCapIndex].toInt(),
                reloadCapIndex
            )
        } catch (e: Exception) {
            Logger.e(
                "MultiMediation:",
                "rewardedCaching: getBucketReloadCapValueIndex: exception in reloadCapIndex",
                e
            )
            Pair(-1, -1)
        }
    }

    fun getImmediateReloadSwitch(): Boolean {
        return rewardedCachingRuntimes.immediateReloadSwitch
    }


    fun getTimeToInitialize(): Int {
        return rewardedCachingRuntimes.timeToInitialize
    }

    /**
     * The three config values are joined with '#' because loadRuntimes treats each '#'-separated
     * part as one candidate set.
     */
    fun loadRewardedCaching(userAdaptedVariant: Int): Boolean {
        Logger.d("MultiMediation:", "rewardedCaching: loading runtimes")
        val set1 = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_w2e_set1")
        val set2 = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_w2e_set2")
        val set3 = PrebidUtils.getRuntimeConfig(AdmonMediation, "admon_multi_w2e_set3")
        if (rewardedCachingRuntimes.loadRuntimes(
                "$set1#$set2#$set3",
                userAdaptedVariant
            )
        ) {
            Logger.d(
                "MultiMediation:",
                "rewardedCaching: runtime loading success, checking eligibility"
            )
            // Eligibility depends on the min-diff values, so it can only be checked after parsing
            // succeeds.
            if (checkEligibility()) {
                Logger.d("MultiMediation:", "rewardedCaching: userEligible")
                rewardedCachingEnabled = true
                return true
            } else {
                Logger.d(
                    "MultiMediation:",
                    "rewardedCaching: user not eligible"
                )
            }
        }
        return false
    }
}
