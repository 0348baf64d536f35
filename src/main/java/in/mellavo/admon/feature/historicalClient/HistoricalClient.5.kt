/*
 * Answers queries about a user's past ad impressions, clicks, revenue, puzzle clears, sessions,
 * crashes and in-app purchases by forwarding them to a nullable HistoricClientModel. Most methods
 * first check isInitialized and return a fixed fallback (0, -1, null, false or an empty list)
 * without touching the model. Dimension arguments that a query does not name are passed to the
 * model as -1. getRevenueCache is the exception: it reads only the in-memory revenue map and has
 * no initialization check.
 */
package `in`.mellavo.admon.feature.historicalClient

import cn.RevenueCacheEntry
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger

// Reads historic ad, purchase, crash and session data from the HistoricClientModel.
// Every query returns a default value while the client is not initialized.
class HistoricalClient {
    /**
     * Guarded methods dereference this with !! once isInitialized is true, so isInitialized must
     * never be true while this is still null.
     */
    private var historicClientModel: HistoricClientModel? = null
    private var isInitialized = false
    /**
     * Keyed by ad type, placement and mediation source together. Only getRevenueCache reads it
     * here, and nothing here writes to it.
     */
    private val revenueCacheMap = LinkedHashMap<RevenueCacheKey, RevenueCacheEntry>()

    /**
     * Returns null, not a zero pair, when the client is uninitialized or the lifetime data lacks
     * either count. Callers can therefore tell missing data apart from zero impressions.
     */
    suspend fun getLifetimeImpsClickForAdType(adType: Int): Pair<Int, Int>? {
        if (!isInitialized) {
            return null
        }
        val lifetimeData = historicClientModel!!.getLifetimeData(adType.toLong(),-1,-1)
        // Clicks are only read once the impressions are known
        val imps = lifetimeData?.get("imps")?.toInt() ?: return null
        val clicks = lifetimeData["clicks"]?.toInt() ?: return null

        return Pair(imps, clicks)
    }

    /**
     * Queries lifetime data by placement only. A missing "imps" entry and an uninitialized client
     * both yield 0.
     */
    suspend fun getLifetimeImpsCountForPlacement(placement: Int): Int {
        if (!isInitialized) {
            return 0
        }
        val lifetimeData = historicClientModel!!.getLifetimeData(-1,placement.toLong(),-1)
        val imps = lifetimeData?.get("imps")?.toInt()

        return imps ?: 0
    }

    fun getNumPuzzlesClearedTillLastIT(puzzleType: List<String>): Int {
        if (!isInitialized) {
            return 0
        }
        return historicClientModel!!.getNumPuzzlesClearedTillLastIT(puzzleType)
    }

    suspend fun getPlacementImpsCountLastNDays(
        gamePlacement: Int,
        startTimeStamp: Long,
        endTimeStamp: Long
    ): Int {
        if (!isInitialized) {
            return 0
        }
        // Destructuring keeps only the impression count; the revenue half of the pair is dropped.
        // The -1 is the mediation source argument.
        val (imps) = getPlacementImpsLastNDays(gamePlacement, - 1, startTimeStamp, endTimeStamp)
        return imps
    }

    suspend fun getPlacementImpsLastNDays(
        gamePlacement: Int,
        mediationSource: Int,
        startTimeStamp: Long,
        endTimeStamp: Long,
    ): Pair<Int, Double> {
        if (!isInitialized) {
            return Pair(0, 0.0)
        }
        // Any exception from the model is logged and turned into (0, 0.0). Most other wrappers
        // here let exceptions propagate.
        try {
            val data = historicClientModel!!.getAggregatedDataLastNDays(-1,gamePlacement.toLong(),
                mediationSource.toLong(), startTimeStamp, endTimeStamp)
            val imps = data["imps"]?.toInt()
            val revenue = data["revenue_sum"]?.toDouble()

            return Pair(imps ?: 0, revenue ?: 0.0)
        }catch (e: Exception){
            Logger.e(
                "Feature:",
                "HistoricalClient: getPlacementImpsLastNDays",
                e
            )
            return Pair(0, 0.0)
        }
    }

    suspend fun getPuzzleClearDetailsLastNDays(
        startTimeStamp: Long,
        endTimeStamp: Long,
        puzzleType: String
    ): Pair<Long,Long> {
        if (!isInitialized) {
            return Pair(0, 0)
        }
        return historicClientModel!!.getPuzzleClearDetailsLastNDays(
            startTimeStamp, endTimeStamp, puzzleType
        )
    }

    /**
     * Evaluated on every read rather than stored; returns -1 before initialization.
     */
    val puzzleNumber : Int get(){
        if (!isInitialized) {
            return -1
        }
        return historicClientModel!!.getPuzzleNumber()
    }

    suspend fun getRecordCountForAdType(
        adType: Int,
        gamePlacement: Long,
        mediationSource: Long,
    ): Int {
        // Returns -1 rather than 0 here, so an uninitialized client stays distinguishable from a
        // real zero count.
        if (!isInitialized) {
            return -1
        }
        return historicClientModel!!.getImpressionCount(adType, gamePlacement, mediationSource)
    }

    fun getRevenueCache(adType: Int, gamePlacement: Int, mediationSource: Int, maxCount: Int): List<Double> {
        val cacheKey = RevenueCacheKey(adType, gamePlacement, mediationSource)
        val cacheData = revenueCacheMap[cacheKey]
        // Because of erasure, only the List type is checked at runtime; the elements are not
        // checked to be Doubles.
        @Suppress("UNCHECKED_CAST")
        val revenueList = cacheData?.value as List<Double>?

        return when {
            revenueList == null -> emptyList()
            // Example: with a cached list [a, b, c, d], maxCount 2 returns [c, d], the most recent
            // entries. maxCount 0, -1 or 10 returns all four.
            maxCount <= 0 || maxCount >= revenueList.size -> revenueList
            else -> revenueList.takeLast(maxCount)
        }
    }

    suspend fun getRevenueLatestNImps(
        adType: Int,
        maxImpsCount: Int,
        gamePlacement: Int,
        mediationSource: Int,
        ): List<Double> {
        if (!isInitialized) {
            return emptyList()
        }
        try {
            return historicClientModel!!.getRevenueLatestNImps(adType, gamePlacement, mediationSource, maxImpsCount)
        } catch (e: Exception) {
            // Errors are reported through the mediation config's exception logger, not Logger, and
            // an empty list is returned.
            AdmonMediation.instance.admonConfig.logException(e)
            return emptyList()
        }
    }

    suspend fun getSessionDataDayCount(fromTimestamp: Long, toTimestamp: Long): Int {
        if (!isInitialized) {
            return 0
        }

        return historicClientModel!!.getDistinctSessionDayCount(fromTimestamp, toTimestamp)
    }

    fun getTotalCrashDaysForDauDays(numDauDays: Int, logicToRun: String): Int {
        if (!isInitialized) {
            return 0
        }
        // Under "revert_logic", when there are no more crash entries than numDauDays, the method
        // returns 1 without asking the model. For example, 3 entries with numDauDays 7 gives 1.
        if(historicClientModel!!.getTotalCrashesEntries() <= numDauDays && logicToRun == "revert_logic"){
            return 1
        }
        return historicClientModel!!.getTotalCrashDaysForDauDays(numDauDays, logicToRun)
    }

    fun getTotalCrashesEntries(): Int {
        if (!isInitialized) {
            return 0
        }
        return historicClientModel!!.getTotalCrashesEntries()
    }

    fun getTotalCrashesForDauDays(numDauDays: Int): Int {
        if (!isInitialized) {
            return 0
        }
        return historicClientModel!!.getTotalCrashesForDauDays(numDauDays)
    }

    fun getTotalIapRevForUser(): Double {
        if (!isInitialized) {
            return 0.0
        }
        return historicClientModel!!.getTotalIapRev()
    }

    suspend fun getTotalRevForUser(): Double {
        if (!isInitialized) {
            return 0.0
        }
        val historicalIapRev = historicClientModel!!.getTotalIapRev()
        // Ad revenue is the lifetime "revenue_sum" with all three dimensions at -1. A missing
        // value counts as 0.0 so that the IAP revenue still gets returned.
        val historicalAdsRev = historicClientModel!!.getLifetimeData(-1,-1,-1)?.get("revenue_sum")?.toDouble() ?: 0.0

        return historicalIapRev + historicalAdsRev
    }

    suspend fun getTotalRevLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        if (!isInitialized) {
            return 0.0
        }
        // Both revenue sources use the same start and end timestamps, so the sum covers one common
        // window.
        val totalAdsRev = getAdRevenueLastNDays(startTimeStamp, endTimeStamp)
        val totalIapRev = getIapRevLastNDays(startTimeStamp, endTimeStamp)
        return totalAdsRev + totalIapRev
    }

    fun getUserNoAdsStatus(): Boolean {
        if (!isInitialized) {
            return false
        }
        return historicClientModel!!.getUserNoAdsStatus()
    }

    fun getUserPayerStatus(): Boolean {
        if (!isInitialized) {
            return false
        }
        return historicClientModel!!.getUserPayerStatus()
    }

}
