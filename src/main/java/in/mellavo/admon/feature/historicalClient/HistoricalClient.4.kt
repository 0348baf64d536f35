package `in`.mellavo.admon.feature.historicalClient

import android.os.Build
import androidx.annotation.RequiresApi
import cn.k3_2
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Until initialized, getters return a default without touching the model. The defaults are -1 for
 * average revenue, last-N average, imps-since-timestamp and request count, and 0 or 0.0 elsewhere.
 * After initialization, `!!` throws if the model is still null.
 */
internal class HistoricalClient {
    private var isInitialized = false

    var historicClientModel: HistoricClientModel? = null
    private var placementImpsCurrSession: MutableMap<Int, Int> = mutableMapOf()

    private val revenueCacheMap = mutableMapOf<RevenueCacheKey, k3_2<List<Double>>>()

    private suspend fun showAllImpressionData() {
        historicClientModel!!.showAllImpressionData()
    }

    /**
     * Update data at time of new rev event
     */
    private fun updateRevenueCacheInternal(
        adType: Int,
        gamePlacement: Int,
        mediationSource: Int,
        revenue: Double
    ) {
        // Each key field set to -1 matches every value, so one revenue event can be appended to
        // several cached lists (for example, both the ad-type-only key and the exact placement
        // key).
        for ((key, flow) in revenueCacheMap) {
            if ((key.adType == -1 || key.adType == adType)
                && (key.gamePlacement == -1 || key.gamePlacement == gamePlacement)
                && (key.mediationSource == -1 || key.mediationSource == mediationSource)
            ) {
                // The retry loop repeats until compareAndSet accepts the write. Each attempt
                // builds a new list with `+`, so a list already read elsewhere is never changed in
                // place.
                while (true) {
                    val oldList = flow.value
                    val newList = oldList + revenue
                    if (flow.compareAndSet(oldList, newList)) break
                }
            }
        }
    }

    /**
     * Clears the stored historic data, used by automation
     */
    suspend fun clearHistoricalData() {
        historicClientModel!!.clearHistoricDataForAutomation()
    }

    fun getAdTypeDayData(adType: Int): AdInfo? {
        if (!isInitialized) {
            return null
        }
        return historicClientModel!!.getAdTypeDayData(adType)
    }

    fun getAdUnitDayData(adUnitName: String): AdInfo? {
        if (!isInitialized) {
            return null
        }
        return historicClientModel!!.getAdUnitDayData(adUnitName)
    }

    /**
     * Last N imps => -1 for placement and source
     * returns -1 if not initialized
     */
    suspend fun getAverageRevenueOfLastNImpressions(adType: Int, count: Int): Double {
        if (!isInitialized) {
            return -1.0
        }
        // -1 for placement and source means all placements and sources for this ad type.
        return historicClientModel!!.getAverageRevenueNImps(adType, -1, -1, count)
    }

    /**
     * Avg max session duration for last dauDays in minutes
     * @param [dauDays] min day to be considered for calculations
     * @param [fromTimestamp] date - start date
     * @param [toTimestamp] date - end date
     */
    suspend fun getAvgMaxSessionDuration(
        dauDays: Int,
        fromTimestamp: Long,
        toTimestamp: Long
    ): Double {
        if (!isInitialized) {
            return 0.0
        }
        val lastNDaysSessionDuration =
            historicClientModel!!.getMaxSessionDurationPerDay(
                dauDays,
                fromTimestamp,
                toTimestamp
            )

        // average() of an empty list is NaN, so no days returns 0.0 instead.
        if (lastNDaysSessionDuration.isEmpty()) {
            return 0.0
        }
        val avgInSeconds = lastNDaysSessionDuration.average()
        // The model reports seconds; for example, an average of 5400 s returns 90.0 minutes.
        return avgInSeconds / 60.0
    }

    /**
     * Get avg revenue (rate per imps)
     * @param [adType] - mandatory
     * @param [gamePlacement] -  optional (pass -1 for ignoring) from placement
     * @param [mediationSource] - optional (pass -1 for ignoring) from source
     * @param [minImps] - start imps
     * @param [maxImps] - end imps
     */
    suspend fun getAvgRevenue(
        adType: Int,
        gamePlacement: Int,
        mediationSource: Int,
        minImps: Int,
        maxImps: Int,
        useMultiplier: Int
    ): Double {
        if (!isInitialized) {
            return -1.0
        }
        try {
            val revenue = historicClientModel!!.getAvgRevenue(
                adType,
                gamePlacement,
                mediationSource,
                minImps,
                maxImps,
                useMultiplier
            )
            return revenue
        } catch (exception: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(exception)
            return -1.0
        }
    }

    /**
     * Get average wallet balance in the time range
     */
    suspend fun getAvgWalletBalanceLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        if (!isInitialized) {
            return 0.0
        }
        return historicClientModel!!.getAvgWalletBalanceLastNDays(startTimeStamp, endTimeStamp)
    }

    /**
     * Clicks count for ad type in the time range
     */
    suspend fun getClickCountLastNDays(
        adType: Int, startTimeStamp: Long, endTimeStamp: Long
    ): Int {
        if (!isInitialized) {
            return 0
        }
        val aggregatedData =
            historicClientModel!!.getAggregatedDataLastNDays(
                adType, -1, -1, startTimeStamp, endTimeStamp
            )
        // A missing "clicks" entry counts as 0. The stored Double is truncated by toInt().
        val clicksDouble = aggregatedData["clicks"]
        return clicksDouble?.toInt() ?: 0
    }

    /**
     * Get dau days in time range
     */
    fun getDauDaysLastNDays(startTimeStamp: Long, endTimeStamp: Long): Int {
        if (!isInitialized) {
            return 0
        }
        return historicClientModel!!.getDauDaysLastNDays(startTimeStamp, endTimeStamp)
    }

    /**
     * Return number of requests for a placement
     * -1 -> no data or not initialized
     */
    fun getGameRequestCountForPlacement(gamePlacement: Int): Int {
        if (!isInitialized) {
            return -1
        }
        // No stored record for the placement yields -1, the same as not initialized.
        val gameRequestData = historicClientModel!!.getGameRequestCountForPlacement(gamePlacement)
            ?: return -1
        return gameRequestData.requestCount
    }

    /**
     * Get impressions count of the current session for a placement
     */
    fun getImpsCountForPlacement(placement: Int): Int {
        if (!isInitialized) {
            return 0
        }
        val impsCountForPlacement =
            placementImpsCurrSession.get(placement) ?: 0
        return impsCountForPlacement
    }

    /**
     * Get imps count for ad type and placement in the time range
     */
    suspend fun getImpsCountLastNDays(
        adType: Int, startTimeStamp: Long, endTimeStamp: Long, gamePlacement: Int
    ): Int {
        if (!isInitialized) {
            return 0
        }
        val aggregatedData =
            historicClientModel!!.getAggregatedDataLastNDays(
                adType,
                gamePlacement.toLong(),
                -1,
                startTimeStamp,
                endTimeStamp
            )
        val impsDouble = aggregatedData["imps"]
        return impsDouble?.toInt() ?: 0
    }


    /**
     * Calculate Last N Impression Revenue
     * @param gamePlacement if provided then filter revenue based on game placement
     * @param mediationSource if provided then filter revenue based on mediation source
     */
    suspend fun getImpsRevenueSumForAdType(
        adType: Int,
        maxImpsCount: Int,
        gamePlacement: Int,
        mediationSource: Int
    ): Pair<Int, Double> {
        if (!isInitialized) {
            return Pair(0, 0.0)
        }
        // While automation runs, stored automation values replace real history. Ad type 1 reads
        // the it list and every other ad type reads the rv list. Count is the list size and the
        // total is its sum; an empty list falls through to the model query.
        if (AdmonMediation.getInstance().isAutomationRunning()) {
            Logger.d("Automation:", "getImpsRevenueSumForAdType 1")

            if (adType == 1) {
                val itAdTypeHistoricalCpm = AutomationData.getInstance().itAdTypeHistoricalCpm
                Logger.d("Automation:", "getImpsRevenueSumForAdType 2")

                if (itAdTypeHistoricalCpm.isNotEmpty()) {
                    Logger.d(
                        "Automation:",
                        "getImpsRevenueSumForAdType returning ${itAdTypeHistoricalCpm.size} sum = ${itAdTypeHistoricalCpm.sum()}"
                    )
                    return Pair(itAdTypeHistoricalCpm.size, itAdTypeHistoricalCpm.sum())
                }

            } else {
                val rvAdTypeHistoricalCpm = AutomationData.getInstance().rvAdTypeHistoricalCpm
                Logger.d("Automation:", "getImpsRevenueSumForAdType 3")

                if (rvAdTypeHistoricalCpm.isNotEmpty()) {
                    Logger.d(
                        "Automation:",
                        "getImpsRevenueSumForAdType returning ${rvAdTypeHistoricalCpm.size} sum = ${rvAdTypeHistoricalCpm.sum()}"
                    )
                    return Pair(rvAdTypeHistoricalCpm.size, rvAdTypeHistoricalCpm.sum())
                }
            }
        }

        try {
            return historicClientModel!!.getLastNImpsRevenueSum(
                adType, gamePlacement, mediationSource, maxImpsCount
            )
        } catch (e: Exception) {
            Logger.e(
                "MultiMediation:", "Exception occurred", e
            )
        }
        // Reached only when the query throws, so a failure looks the same as no data.
        return Pair(0, 0.0)
    }

    /**
     * Count of all the imps since time stamp
     * returns -1 if not initialized
     */
    suspend fun getImpsSinceTimeStampForAdType(adType: Int, timeStamp: Long): Int {
        if (!isInitialized) {
            return -1
        }
        // The timestamp is converted to milliseconds before the query. Placement and source -1
        // count every value.
        return historicClientModel!!.getImpsSinceTimeStamp(
            adType, -1, -1, MediationUtil.convertToMilliSeconds(timeStamp)
        )
    }

    /**
     * Iap revenue in the time range
     */
    fun getIapRevLastNDays(
        startTimeStamp: Long, endTimeStamp: Long
    ): Double {
        if (!isInitialized) {
            return 0.0
        }
        return historicClientModel!!.getIapSumLastNDays(startTimeStamp, endTimeStamp)
    }

    /**
     * Stores the user data of the new session in the background
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun updateUserDataAtSessionStart(
        isPayer: Boolean,
        isSubscription: Boolean,
        totalIapAmt: Double,
        lastPurchaseTime: Long,
        walletBalance: Int,
        isFirstSession: Boolean,
        isNoAdsBuyer: Boolean
    ) {
        if (!isInitialized) {
            return
        }
        try {
            // The work runs on the IO dispatcher after this method returns. The surrounding catch
            // covers only starting the coroutine.
            CoroutineScope(Dispatchers.IO).launch {
                // The purchase time is turned into a calendar day in UTC, so the day does not
                // shift with the device time zone.
                val zoneId = ZoneId.of("UTC")
                val lastPlayDateObject = Instant.ofEpochMilli(lastPurchaseTime)
                    .atZone(zoneId)
                    .toLocalDate()
                historicClientModel!!.updateUserDataAtSessionStart(
                    lastPlayDateObject,
                    isPayer,
                    totalIapAmt,
                    isSubscription,
                    isNoAdsBuyer,
                    isFirstSession,
                    walletBalance
                )
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: updateUserDataAtSessionStart", e)
        }
    }

    /**
     * -1 in any field makes the key match every value of that field.
     */
    data class RevenueCacheKey(val adType: Int, val gamePlacement: Int, val mediationSource: Int)
}
