/*
 * Keeps a client's ad, puzzle, crash, purchase and session history, split between JSON records in
 * a key-value store and rows in a SQL database. The constructor restores puzzle clears, crash
 * days, user data and three per-day request counters from the store. It clears those counters when
 * the stored local midnight differs from today's. Most setters change only memory, and saveData
 * writes all six records back, while upsertPuzzleClearData also writes its list at once. Database
 * methods run on the IO dispatcher, catch and log their own exceptions, and return sentinels such
 * as -1, 0, null or an empty collection. updateForAdImpression drives the per-impression path
 * through the impression-level, day-level and lifetime writers in that order.
 */
package `in`.mellavo.admon.feature.historicalClient

import app.storage.KeyValueStorage
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MainAppDatabase
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * database is a var because resetHistoricData swaps in a new instance after truncating; settings
 * holds each in-memory record as a JSON string under a fixed key.
 */
class HistoricClientModel(internal var database: MainAppDatabase, internal val settings: KeyValueStorage) {
    /**
     * Held by upsertAdUnitData for the whole IO block, so two updates for the same ad unit cannot
     * interleave their read and write.
     */
    private val adUnitDataLock = Mutex()
    private val dayLevelDataLock = Mutex()
    /**
     * Taken by saveData while encoding every record, and by the two methods that change the puzzle
     * list; the other mutators change their fields without it.
     */
    private val saveDataLock = Mutex()
    /**
     * Newest clear at index 0; inserts drop the tail once the size reaches 100, so the list holds
     * at most 99 entries.
     */
    private var puzzleClearDetails: MutableList<PuzzleClearData>
    /**
     * One entry per day with the newest at index 0 when added by createNewDauData, capped at 99
     * the same way as the puzzle list.
     */
    private var crashesData: MutableList<CrashesData>
    private var userData: UserData
    /**
     * Today's request counters, keyed by ad unit name, by ad type and by game placement; all three
     * are emptied together when the local day changes.
     */
    private var adUnitDayData: AdUnitDayData
    private var adTypeDayData: AdTypeDayRequest
    private var gameRequestDayData: GameRequestDayData

    init {
        // Each record falls back to an empty value when its key is absent; decoding is not wrapped
        // in a try, so a decode exception propagates out of the constructor.
        val puzzleClearData = settings.getStringOrNull("PUZZLE_CLEARS_DATA_STORE")
        puzzleClearDetails = mutableListOf()
        if (puzzleClearData != null) {
            puzzleClearDetails =
                Json.decodeFromString<List<PuzzleClearData>>(puzzleClearData)
                    .toMutableList()
        }

        val crashesDataString = settings.getStringOrNull("CRASHES_DATA_STORE")
        crashesData = mutableListOf()
        if (crashesDataString != null) {
            crashesData =
                Json.decodeFromString<List<CrashesData>>(crashesDataString)
                    .toMutableList()
        }

        val userDataString = settings.getStringOrNull("USER_DATA_STORE")
        userData = if (userDataString != null) {
            Json.decodeFromString<UserData>(userDataString)
        } else {
            // Without a stored record, a fresh UserData is built from fixed defaults.
            UserData(-1L, false, false, 0.0, mutableMapOf(), false, -1, 0, -1L, -1L)
        }

        val adUnitDayDataString = settings.getStringOrNull("AD_UNIT_DAY_DATA")
        adUnitDayData = if (adUnitDayDataString != null) {
            Json.decodeFromString<AdUnitDayData>(adUnitDayDataString)
        } else {
            AdUnitDayData(dayDataMap = mutableMapOf())
        }

        val adTypeDayDataString = settings.getStringOrNull("AD_TYPE_DAY_DATA")
        adTypeDayData = if (adTypeDayDataString != null) {
            Json.decodeFromString<AdTypeDayRequest>(adTypeDayDataString)
        } else {
            AdTypeDayRequest(dayDataMap = mutableMapOf())
        }

        val gameRequestDayDataString = settings.getStringOrNull("GAME_REQUEST_DAY_DATA")
        gameRequestDayData = if (gameRequestDayDataString != null) {
            Json.decodeFromString<GameRequestDayData>(gameRequestDayDataString)
        } else {
            GameRequestDayData(dayDataMap = mutableMapOf())
        }

        // day level request data is reset once the local day changes
        val lastDauMidnightTimeStamp = settings.getStringOrNull("LAST_DAU_MIDNIGHT_TIME_STORE")
        // Equality, not ordering, decides the reset: a stored value for yesterday's midnight
        // differs from today's and clears the three maps. With no stored value, as on first run,
        // the loaded maps are kept.
        if (lastDauMidnightTimeStamp != null &&
            lastDauMidnightTimeStamp.toLong() != MediationUtil.getLocalMidnightTimestamp()
        ) {
            adUnitDayData = AdUnitDayData(dayDataMap = mutableMapOf())
            adTypeDayData = AdTypeDayRequest(dayDataMap = mutableMapOf())
            gameRequestDayData = GameRequestDayData(dayDataMap = mutableMapOf())
        }

        // Written unconditionally so the next construction compares against today; the cleared
        // maps themselves reach storage only when saveData runs.
        settings.putString("LAST_DAU_MIDNIGHT_TIME_STORE", MediationUtil.getLocalMidnightTimestamp().toString())
    }

    /**
     * Keys are written one after another, so an exception partway leaves earlier keys updated and
     * later ones holding their old JSON; the error is logged and not rethrown.
     */
    suspend fun saveData() {
        try {
            saveDataLock.withLock {
                settings.putString("PUZZLE_CLEARS_DATA_STORE", Json.encodeToString(puzzleClearDetails))
                settings.putString("USER_DATA_STORE", Json.encodeToString(userData))
                settings.putString("CRASHES_DATA_STORE", Json.encodeToString(crashesData))
                settings.putString("AD_UNIT_DAY_DATA", Json.encodeToString(adUnitDayData))
                settings.putString("AD_TYPE_DAY_DATA", Json.encodeToString(adTypeDayData))
                settings.putString("GAME_REQUEST_DAY_DATA", Json.encodeToString(gameRequestDayData))
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: saveData getting null in crashes: $crashesData", e)
        }
    }

    /**
     * Per adType/placement/source cap that updateImpressionLevelData checks against the stored row
     * count: 500 rows for banners and 100 for every other ad type.
     */
    private fun getImpressionLimitForAdType(adType: Int): Int {
        return if (adType == MediationConstants.AD_TYPE_BANNER) {
            500
        } else {
            100
        }
    }

    /**
     * Reads the lifetime row for this adType, placement and source. A missing row, or one whose
     * revenueSum is null, takes the insert path. Both paths pass the revenue, an impression count
     * of 1 and the clicks.
     */
    private suspend fun upsertLifetimeData(impressionData: ImpressionData) {
        try {
            withContext(Dispatchers.IO) {
                val existingData = database.aggregatedImpressionDataQueries.getLifetime(
                    impressionData.adType,
                    impressionData.gamePlacement,
                    impressionData.mediationSource,
                ).executeAsOneOrNull()?.revenueSum
                if (existingData == null) {
                    // insert
                    database.aggregatedImpressionDataQueries.insertLifetime(
                        impressionData.revenue,
                        1,
                        impressionData.clicks,
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource,
                    )
                } else {
                    // update
                    database.aggregatedImpressionDataQueries.updateLifetime(
                        impressionData.revenue,
                        1,
                        impressionData.clicks,
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource,
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: upsertLifetimeData: Data: $impressionData", e)
        }
    }

    /**
     * Passes one cutoff, from getMidnightTimestamp rather than the local variant used elsewhere,
     * to deletePreviousData on all four aggregated and session tables.
     */
    suspend fun clearHistoricDataForAutomation() {
        withContext(Dispatchers.IO) {
            val midnightTimestamp = MediationUtil.getMidnightTimestamp()
            database.aggregatedImpressionDataQueries.deletePreviousData(midnightTimestamp)
            database.aggregatedGameDataQueries.deletePreviousData(midnightTimestamp)
            database.aggregatedAdUnitDataQueries.deletePreviousData(midnightTimestamp)
            database.sessionLevelDataQueries.deletePreviousData(midnightTimestamp)
        }
    }

    /**
     * The impression-level table is not pruned here; updateImpressionLevelData calls
     * checkImpressionLimit on it instead.
     */
    suspend fun clearPreviousData() {
        withContext(Dispatchers.IO) {
            // aggregated data is kept for 28 days, session data for 8 days
            val dMinusNthDayMidnightTimestamp = MediationUtil.getDMinusNthDayMidnightTimestamp(28L)
            database.aggregatedImpressionDataQueries.deletePreviousData(dMinusNthDayMidnightTimestamp)
            database.aggregatedGameDataQueries.deletePreviousData(dMinusNthDayMidnightTimestamp)
            database.aggregatedAdUnitDataQueries.deletePreviousData(dMinusNthDayMidnightTimestamp)
            database.sessionLevelDataQueries.deletePreviousData(MediationUtil.getDMinusNthDayMidnightTimestamp(8L))
        }
    }

    /**
     * Runs in two phases. Under the lock it prepends the clear and stores the list at once.
     * Outside the lock it adds the clear to today's local-midnight row for its puzzle type. If the
     * database phase fails, the list is already stored and only a log line records it.
     */
    suspend fun upsertPuzzleClearData(clearData: PuzzleClearData) {
        saveDataLock.withLock {
            puzzleClearDetails.add(0, clearData)
            // Example: with 99 entries, the add makes 100, so the oldest at index 99 is removed
            // and the size returns to 99.
            if (puzzleClearDetails.size >= 100) {
                puzzleClearDetails.removeAt(puzzleClearDetails.size - 1)
            }
            // Stored immediately instead of waiting for saveData, so a clear survives even if
            // saveData never runs.
            settings.putString("PUZZLE_CLEARS_DATA_STORE", Json.encodeToString(puzzleClearDetails))
        }
        val midNightTimeStamp = MediationUtil.getLocalMidnightTimestamp()
        try {
            withContext(Dispatchers.IO) {
                // Puzzle rows share the game table with the "main" row that holds the wallet,
                // distinguished only by the type string.
                val dayData = database.aggregatedGameDataQueries
                    .getData(midNightTimeStamp, clearData.puzzleClearType)
                    .executeAsOneOrNull()
                if (dayData == null) {
                    // insert
                    database.aggregatedGameDataQueries.insert(
                        midNightTimeStamp,
                        clearData.puzzleClearType,
                        1,
                        clearData.puzzleClearTime.toLong(),
                        -1,
                    )
                } else {
                    // update
                    database.aggregatedGameDataQueries.incrementData(
                        1,
                        clearData.puzzleClearTime.toLong(),
                        0,
                        midNightTimeStamp,
                        clearData.puzzleClearType,
                    )
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: upsertPuzzleClearData: $clearData", e)
        }
    }

    /**
     * Keeps one "main" row per given midnight. A new row carries zero counts and the balance. An
     * existing row is sent the difference from its stored balance: stored 120 and new 150 gives
     * 30.
     */
    suspend fun upsertUserWalletBalance(walletBalance: Long, midNightTimeStamp: Long) {
        try {
            withContext(Dispatchers.IO) {
                val dayData = database.aggregatedGameDataQueries
                    .getData(midNightTimeStamp, "main")
                    .executeAsOneOrNull()
                if (dayData == null) {
                    // insert
                    database.aggregatedGameDataQueries.insert(
                        midNightTimeStamp,
                        "main",
                        0,
                        0,
                        walletBalance,
                    )
                } else {
                    // update
                    database.aggregatedGameDataQueries.incrementData(
                        0,
                        0,
                        walletBalance - dayData.walletBalance,
                        midNightTimeStamp,
                        "main",
                    )
                }
                // Set only after the row write succeeded, since an exception above skips this
                // line; onWalletBalanceUpdate changes the same field with no database write.
                userData.walletBalance = walletBalance
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: upsertUserWalletBalance: $walletBalance", e)
        }
    }

    /**
     * Debug dump that passes 100 to each table's get query and logs the results with the in-memory
     * user data and puzzle list. updateForAdImpression launches it while automation is running.
     */
    suspend fun showAllImpressionData() {
        try {
            withContext(Dispatchers.IO) {
                val impressionData = database.impressionLevelDataQueries.get(100)
                val impressionsList = impressionData.executeAsList()
                Logger.d("Feature:", "HistoricalClient: impression Historical data: $impressionsList")
                val impressionAggregatedData = database.aggregatedImpressionDataQueries.get(100)
                Logger.d(
                    "Feature:",
                    "HistoricalClient: aggregate Historical data: ${impressionAggregatedData.executeAsList()}",
                )

                val puzzleAggregateData = database.aggregatedGameDataQueries.get(100)
                Logger.d("Feature:", "HistoricalClient: aggregate puzzle data: ${puzzleAggregateData.executeAsList()}")

                val adUnitAggregateData = database.aggregatedAdUnitDataQueries.get(100)
                Logger.d("Feature:", "HistoricalClient: aggregate adUnit data: ${adUnitAggregateData.executeAsList()}")

                val sessionLevelData = database.sessionLevelDataQueries.get(100)
                Logger.d("Feature:", "HistoricalClient: session level data: ${sessionLevelData.executeAsList()}")

                Logger.d("Feature:", "HistoricalClient: user data: $userData")

                Logger.d("Feature:", "HistoricalClient: aggregate puzzleClearData: $puzzleClearDetails")
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: showAllImpressionData", e)
        }
    }

    /**
     * Returns -1.0 when the query yields no row, when its average is null, or when it throws, so
     * callers can tell "no data" from a real average.
     */
    suspend fun getAverageRevenueNImps(adType: Long, gamePlacement: Long, mediationSource: Long, count: Long): Double {
        return try {
            withContext(Dispatchers.IO) {
                val impressions = database.impressionLevelDataQueries
                    .getNImpressionRevenueAverage(adType, gamePlacement, mediationSource, count)
                    .executeAsOneOrNull()
                impressions?.average_revenue ?: -1.0
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getAverageRevenueNImps", e)
            -1.0
        }
    }

    /**
     * A real count can be 0; -1 appears only when the query gives no row or throws.
     */
    suspend fun getImpressionCount(adType: Long, gamePlacement: Long, mediationSource: Long): Int {
        return try {
            withContext(Dispatchers.IO) {
                val impressions = database.impressionLevelDataQueries.getRecordCount(adType, gamePlacement, mediationSource)
                    .executeAsOneOrNull()
                impressions?.toInt() ?: -1
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getImpressionCount", e)
            -1
        }
    }

    /**
     * Same sentinel rules as getImpressionCount, for rows counted since timeStamp.
     */
    suspend fun getImpsSinceTimeStamp(adType: Long, gamePlacement: Long, mediationSource: Long, timeStamp: Long): Int {
        return try {
            withContext(Dispatchers.IO) {
                val impressions = database.impressionLevelDataQueries
                    .getImpsCountSinceTimeStamp(adType, gamePlacement, mediationSource, timeStamp)
                    .executeAsOneOrNull()
                impressions?.toInt() ?: -1
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            -1
        }
    }

    /**
     * The query takes maxImps before minImps, the reverse of this method's parameter order.
     * Failures are reported through admonConfig.logException instead of Logger, and yield -1.0.
     */
    suspend fun getAvgRevenue(
        adType: Long, gamePlacement: Long, mediationSource: Long,
        minImps: Long, maxImps: Long, useMultiplier: Long,
    ): Double {
        return try {
            withContext(Dispatchers.IO) {
                val averageRevenue = database.impressionLevelDataQueries.getParameterizedAverageRevenue(
                    adType,
                    gamePlacement,
                    mediationSource,
                    maxImps,
                    minImps,
                    useMultiplier,
                ).executeAsOneOrNull()
                averageRevenue ?: -1.0
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            -1.0
        }
    }

    /**
     * Copies the revenue of each row that getNImpressionsOfType returns, in query order. An empty
     * list means either no rows or a failed query.
     */
    suspend fun getRevenueLatestNImps(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        count: Long,
    ): List<Double> {
        return try {
            withContext(Dispatchers.IO) {
                val impressions = database.impressionLevelDataQueries
                    .getNImpressionsOfType(adType, gamePlacement, mediationSource, count)
                    .executeAsList()
                val result = mutableListOf<Double>()
                for (impression in impressions) {
                    result.add(impression.revenue)
                }
                result
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getRevenueLatestNImps", e)
            mutableListOf()
        }
    }

    /**
     * Counts the rows and sums their revenue: three rows of 0.01, 0.02 and 0.03 give (3, 0.06). A
     * failure returns (0, 0.0), the same as no data.
     */
    suspend fun getLastNImpsRevenueSum(
        adType: Long,
        gamePlacement: Long,
        mediationSource: Long,
        count: Int,
    ): Pair<Int, Double> {
        var impsCount = 0
        var totalRevenue = 0.0
        return try {
            withContext(Dispatchers.IO) {
                val impressions = database.impressionLevelDataQueries
                    .getNImpressionsOfType(adType, gamePlacement, mediationSource, count.toLong())
                    .executeAsList()
                for (impression in impressions) {
                    impsCount++
                    totalRevenue += impression.revenue
                }
                Pair(impsCount, totalRevenue)
            }
        } catch (e: Exception) {
            Logger.e("MultiMediation:", "Exception occurred", e)
            Pair(0, 0.0)
        }
    }

    /**
     * The pair is (total clears, total clear time), in that order. Two day rows of (3 clears, 90)
     * and (2 clears, 40) give (5, 130).
     */
    suspend fun getPuzzleClearDetailsLastNDays(startTimeStamp: Long, endTimeStamp: Long, puzzleType: String): Pair<Long, Long> {
        return try {
            withContext(Dispatchers.IO) {
                var totalClearTime = 0L
                var totalClears = 0L
                val sumData = database.aggregatedGameDataQueries.getLatestNDaysData(startTimeStamp, endTimeStamp, puzzleType)
                    .executeAsList()
                for (data in sumData) {
                    totalClearTime += data.puzzleClearTime
                    totalClears += data.puzzleCount
                }
                Pair(totalClears, totalClearTime)
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getPuzzleClearDetailsLastNDays", e)
            Pair(0L, 0L)
        }
    }

    /**
     * Walks the newest-first list, ignoring types not in puzzleType. It counts matching clears
     * until the first matching one with an interstitial shown, and returns that count. Example
     * with types ["a"] and list [a no, b yes, a no, a yes]: b is skipped, the count reaches 2, and
     * the fourth entry returns 2. Zero is returned only when an exception is caught.
     */
    fun getNumPuzzlesClearedTillLastIT(puzzleType: List<String>): Int {
        try {
            var count = 0
            for (puzzleClearData in puzzleClearDetails) {
                if (!puzzleType.contains(puzzleClearData.puzzleClearType)) {
                    // skipping other puzzle types as well
                    continue
                }
                if (!puzzleClearData.isInterstitialShown) {
                    count++
                } else {
                    return count
                }
            }
            // -1 means no interstitial shown till now
            return -1
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getNumPuzzlesClearedTillLastIT", e)
        }
        return 0
    }

    /**
     * Memory only; the balance reaches storage on the next saveData.
     */
    fun onWalletBalanceUpdate(balance: Long) {
        userData.walletBalance = balance
    }

    /**
     * Adds the revenue, impressions and clicks of every day row the query returns for the range,
     * narrowing counts with toInt. No rows give "0.0", "0" and "0"; a failure gives an empty map.
     */
    suspend fun getAggregatedDataLastNDays(adType: Long, gamePlacement: Long, mediationSource: Long, startTimeStamp: Long, endTimeStamp: Long): Map<String, String> {
        return try {
            withContext(Dispatchers.IO) {
                var revenueSum = 0.0
                var clicks = 0
                var impressions = 0
                val sumData = database.aggregatedImpressionDataQueries
                    .getLatestNDaysData(adType, gamePlacement, mediationSource, startTimeStamp, endTimeStamp)
                    .executeAsList()
                for (data in sumData) {
                    revenueSum += data.revenueSum
                    impressions += data.countOfImpressions.toInt()
                    clicks += data.clicks.toInt()
                }
                val result = mutableMapOf<String, String>()
                result["revenue_sum"] = revenueSum.toString()
                result["clicks"] = clicks.toString()
                result["imps"] = impressions.toString()
                return@withContext result
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getAdRevenueSumLastNDays", e)
            mutableMapOf()
        }
    }

    /**
     * Has three outcomes: null when no lifetime row exists, the row's values with null columns
     * shown as "0", or the all-"0" default map when the query throws.
     */
    suspend fun getLifetimeData(adType: Long, gamePlacement: Long, mediationSource: Long): Map<String, String>? {
        val resultData = mutableMapOf(
            "revenue_sum" to "0",
            "clicks" to "0",
            "imps" to "0",
        )
        return try {
            withContext(Dispatchers.IO) {
                val existingData = database.aggregatedImpressionDataQueries
                    .getLifetime(adType, gamePlacement, mediationSource)
                    .executeAsOneOrNull()
                if (existingData == null) {
                    return@withContext null
                } else {
                    resultData["revenue_sum"] = existingData.revenueSum?.toString() ?: "0"
                    resultData["clicks"] = existingData.clicks?.toString() ?: "0"
                    resultData["imps"] = existingData.countOfImpressions?.toString() ?: "0"
                    resultData
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getLifetimeData", e)
            resultData
        }
    }

    /**
     * Days whose maximum duration is null are dropped by mapNotNull, so the list can be shorter
     * than the number of days in range.
     */
    suspend fun getMaxSessionDurationPerDay(dayCount: Long, fromTimestamp: Long, toTimestamp: Long): List<Long> {
        return try {
            withContext(Dispatchers.IO) {
                database.sessionLevelDataQueries.getMaxSessionDurationPerDay(fromTimestamp, toTimestamp, dayCount)
                    .executeAsList()
                    .mapNotNull { it.maxDuration }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getMaxSessionDurationPerDay", e)
            emptyList()
        }
    }

    /**
     * Returns 0 both for no sessions in range and for a failed query.
     */
    suspend fun getDistinctSessionDayCount(fromTimestamp: Long, toTimestamp: Long): Int {
        return try {
            withContext(Dispatchers.IO) {
                database.sessionLevelDataQueries.getDistinctDayCountInRange(fromTimestamp, toTimestamp)
                    .executeAsOneOrNull()?.toInt() ?: 0
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getDistinctSessionDayCount", e)
            0
        }
    }

    /**
     * Counts the "main" rows in range, which only upsertUserWalletBalance creates here. Unlike its
     * neighbours this runs on the caller's thread, and an exception from the query propagates.
     */
    fun getDauDaysLastNDays(startTimeStamp: Long, endTimeStamp: Long): Int {
        val type = "main"
        val dauData = database.aggregatedGameDataQueries.getLatestNDaysData(startTimeStamp, endTimeStamp, type)
        return dauData.executeAsList().size
    }

    /**
     * Only days with a positive balance count: balances 100, 0 and 200 average to 300 / 2 = 150.0.
     * With no such day the result is 0.0.
     */
    suspend fun getAvgWalletBalanceLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        return try {
            withContext(Dispatchers.IO) {
                var totalBalance = 0L
                var days = 0
                val sumData = database.aggregatedGameDataQueries.getLatestNDaysData(startTimeStamp, endTimeStamp, "main")
                    .executeAsList()
                for (data in sumData) {
                    if (data.walletBalance > 0) {
                        totalBalance += data.walletBalance
                        days += 1
                    }
                }
                if (days > 0) {
                    totalBalance.toDouble() / days
                } else {
                    0.0
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getAvgWalletBalanceLastNDays", e)
            0.0
        }
    }

    /**
     * Passes today's local midnight to the query and reads its MAX column; 0 stands for no such
     * row or a failure.
     */
    suspend fun getLastDauMidNightTimeStamp(): Long {
        return try {
            withContext(Dispatchers.IO) {
                val midNightTimeStamp = MediationUtil.getLocalMidnightTimestamp()
                database.aggregatedGameDataQueries.getLastDauDayTimeStamp(midNightTimeStamp)
                    .executeAsOneOrNull()?.MAX ?: 0L
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getLastDauMidNightTimeStamp", e)
            0L
        }
    }

    /**
     * Adds each purchase bucket whose key lies in the inclusive range. Keys are the local
     * midnights written by updateUserPurchase, so a range starting mid-day skips that day's
     * bucket.
     */
    fun getIapSumLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        return try {
            var totalRev = 0.0
            for (dayStartTimeStamp in userData.dayLevelIapSum.keys) {
                if (startTimeStamp <= dayStartTimeStamp && dayStartTimeStamp <= endTimeStamp) {
                    totalRev += userData.dayLevelIapSum[dayStartTimeStamp]!!
                }
            }
            totalRev
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getIapSumLastNDays", e)
            0.0
        }
    }

    /**
     * Truncation runs first and the new database is taken after it. Only the puzzle and crash
     * lists are cleared; user data and the day counters survive, and saveData persists that state.
     */
    suspend fun resetHistoricData() {
        DataBaseHelper.truncateDatabase()
        // The helper's new database, on the new file.
        database = DataBaseHelper.getInstance().database
        puzzleClearDetails.clear()
        crashesData.clear()
        saveData()
    }

    /**
     * Memory only, like the other user-data setters.
     */
    fun setPuzzleNumber(puzzleNum: Int) {
        userData.puzzleNumber = puzzleNum
    }

    /**
     * Appends entries at the end, after existing ones. An index is used only if all three arrays
     * have it, and a relation value of 1 marks the interstitial as shown. Once the list reaches
     * 100, the entry just added is removed and the loop stops, leaving 99.
     */
    fun migratePuzzleData(migrationData: HistoricClientMigration) {
        try {
            for ((index, _) in migrationData.last100PuzzleType.withIndex()) {
                if (index < migrationData.last100PuzzleType.size &&
                    index < migrationData.last100PuzzleClearTime.size &&
                    index < migrationData.last100PuzzleClearInterstitialRelation.size
                ) {
                    val playPuzzleData = PuzzleClearData(
                        puzzleClearType = migrationData.last100PuzzleType[index],
                        puzzleClearTime = migrationData.last100PuzzleClearTime[index].toLong(),
                        isInterstitialShown = migrationData.last100PuzzleClearInterstitialRelation[index] == 1,
                    )
                    puzzleClearDetails.add(playPuzzleData)
                    if (puzzleClearDetails.size >= 100) {
                        puzzleClearDetails.removeAt(puzzleClearDetails.size - 1)
                        break
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: migratePuzzleData", e)
        }
    }

    /**
     * Converts each day from seconds to milliseconds and appends it. Like migratePuzzleData, it
     * drops the just-added entry and stops at size 100, and stores nothing until saveData.
     */
    fun migrateCrashesData(historicCrashesData: List<Pair<Int, Int>>) {
        try {
            for (dayData in historicCrashesData) {
                // crashes data is sent in seconds
                val midNightTimeStamp = MediationUtil.convertToMilliSeconds(dayData.first.toLong())
                crashesData.add(
                    CrashesData(
                        midNightTimeStamp = midNightTimeStamp,
                        crashesCount = dayData.second,
                    ),
                )
                if (crashesData.size >= 100) {
                    crashesData.removeAt(crashesData.size - 1)
                    break
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: migrateCrashesData", e)
        }
    }

    /**
     * The count is checked before inserting, and checkImpressionLimit runs only when it strictly
     * exceeds the limit. An interstitial key with 100 rows skips it and grows to 101; the next
     * call sees 101 > 100 and runs it.
     */
    suspend fun updateImpressionLevelData(impressionData: ImpressionData) {
        try {
            withContext(Dispatchers.IO) {
                // delete outside impressions limit for this adType/placement/mediationSource
                val impsLimit = getImpressionLimitForAdType(impressionData.adType.toInt())
                val seenImps = database.impressionLevelDataQueries.getRecordCount(
                    impressionData.adType,
                    impressionData.gamePlacement,
                    impressionData.mediationSource,
                )
                    .executeAsOneOrNull()
                if (seenImps != null && seenImps > impsLimit) {
                    database.impressionLevelDataQueries.checkImpressionLimit(
                        impressionData.adType,
                        impressionData.gamePlacement,
                        impressionData.mediationSource,
                    )
                }
                // insert new impression data
                database.impressionLevelDataQueries.insert(
                    impressionData.adType,
                    impressionData.gamePlacement,
                    impressionData.mediationSource,
                    impressionData.revenue,
                    impressionData.timeStamp,
                    impressionData.multiplier,
                )
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: updateImpressionLevelData: Data: $impressionData", e)
        }
    }

    /**
     * Null means no request was counted for the placement since the last day reset.
     */
    fun getGameRequestCountForPlacement(gamePlacement: Int): AdInfo? {
        return gameRequestDayData.dayDataMap[gamePlacement]
    }

    fun getAdTypeDayData(adType: Int): AdInfo? {
        return adTypeDayData.dayDataMap[adType]
    }

    fun getAdUnitDayData(adUnitName: String): AdInfo? {
        return adUnitDayData.dayDataMap[adUnitName]
    }

    /**
     * Sets the payer flag when any of the three purchase kinds is true. The subscriber and no-ads
     * flags are overwritten and can become false. Purchase time and lifetime revenue only rise: a
     * stored 50.0 stays when totalIapAmt is 30.0. A puzzle number of 0 or less leaves the stored
     * one.
     */
    fun setUserData(
        isPayer: Boolean,
        totalIapAmt: Double,
        lastPurchaseTime: Long,
        isSubscription: Boolean,
        isNoAdsBuyer: Boolean,
        puzzleNum: Int = 0,
    ) {
        userData.isUserPayer = isPayer || isSubscription || isNoAdsBuyer
        userData.isUserSubscriber = isSubscription
        userData.isNoAdsPackageBuyer = isNoAdsBuyer
        if (lastPurchaseTime > userData.lastPurchaseTimeStamp) {
            userData.lastPurchaseTimeStamp = lastPurchaseTime
        }
        if (totalIapAmt > userData.lifetimeIapRevenueSum) {
            userData.lifetimeIapRevenueSum = totalIapAmt
        }
        if (puzzleNum > 0) {
            userData.puzzleNumber = puzzleNum
        }
    }

    /**
     * Read straight from userData, so it reflects unsaved changes too.
     */
    val userPayerStatus: Boolean
        get() = userData.isUserPayer

    val totalIapRev: Double
        get() = userData.lifetimeIapRevenueSum

    val totalCrashesEntries: Int
        get() = crashesData.size

    /**
     * Takes numDauDays entries from the newest, clipped to the list size, and sums their counts.
     * Counts [2, 0, 3, 1] with numDauDays 2 give 2 + 0 = 2 by default, or 0 + 3 = 3 when index 0
     * is skipped.
     */
    fun getTotalCrashesForDauDays(numDauDays: Int, logicToRun: String = "default_logic"): Int {
        // sum up crashes counts in last n days
        // revert and phase logic skip the most recent entry
        var crashesCount = 0
        var startIndex = 0
        if (logicToRun == "revert_logic" || logicToRun == "phase_logic") {
            startIndex = 1
        }
        val daysCount = min(numDauDays + startIndex, crashesData.size)
        for (i in startIndex until daysCount) {
            crashesCount += crashesData[i].crashesCount
        }
        return crashesCount
    }

    /**
     * Uses the same window as getTotalCrashesForDauDays but counts entries with a positive count.
     * [2, 0, 3, 1] with numDauDays 2 give 1 by default and 1 when skipping index 0.
     */
    fun getTotalCrashDaysForDauDays(numDauDays: Int, logicToRun: String = "default_logic"): Int {
        // count the days with at least one crash in last n days
        var crashDays = 0
        var startIndex = 0
        if (logicToRun == "revert_logic" || logicToRun == "phase_logic") {
            startIndex = 1
        }
        val daysCount = min(numDauDays + startIndex, crashesData.size)
        for (i in startIndex until daysCount) {
            if (crashesData[i].crashesCount > 0) {
                crashDays++
            }
        }
        return crashDays
    }

    val userSubscriptionStatus: Boolean
        get() = userData.isUserSubscriber

    val userNoAdsStatus: Boolean
        get() = userData.isNoAdsPackageBuyer

    /**
     * Memory only; the emptied list is written on the next saveData.
     */
    fun resetCrashesDataForUser() {
        crashesData.clear()
    }

    val puzzleNumber: Int
        get() = userData.puzzleNumber

    /**
     * Unlike setUserData, adds the amount to the lifetime sum and to today's local-midnight
     * bucket: a bucket holding 1.99 plus 4.99 becomes 6.98. The subscriber flag is only ever set
     * here, never cleared.
     */
    fun updateUserPurchase(purchaseAmt: Double, isSubscription: Boolean, isNoAdsBuyer: Boolean) {
        userData.lastPurchaseTimeStamp = MediationUtil.getCurrentTimestamp()
        userData.isUserPayer = true
        userData.lifetimeIapRevenueSum += purchaseAmt
        userData.isNoAdsPackageBuyer = isNoAdsBuyer
        val midnightTimeStamp = MediationUtil.getLocalMidnightTimestamp()
        userData.dayLevelIapSum[midnightTimeStamp] = (userData.dayLevelIapSum[midnightTimeStamp] ?: 0.0) + purchaseAmt
        if (isSubscription) {
            userData.isUserSubscriber = true
        }
    }

    val walletBalance: Long
        get() = userData.walletBalance

    /**
     * A placement's count starts at 1 on its first request of the day.
     */
    fun incGameRequestCountForPlacement(gamePlacement: Int) {
        if (gameRequestDayData.dayDataMap.containsKey(gamePlacement)) {
            gameRequestDayData.dayDataMap[gamePlacement]?.requestCount = gameRequestDayData.dayDataMap[gamePlacement]?.requestCount!! + 1
        } else {
            gameRequestDayData.dayDataMap[gamePlacement] = AdInfo(requestCount = 1)
        }
    }

    /**
     * Idempotent within a day: a second call finds a head entry for today and adds nothing. Uses
     * getMidnightTimestamp, the same value updateCrashesData must match.
     */
    fun createNewDauData() {
        if (crashesData.size == 0 || crashesData[0].midNightTimeStamp != MediationUtil.getMidnightTimestamp()) {
            crashesData.add(0, CrashesData(MediationUtil.getMidnightTimestamp(), 0))
            if (crashesData.size >= 100) {
                crashesData.removeAt(crashesData.size - 1)
            }
        }
    }

    /**
     * Marks only the newest clear, which getNumPuzzlesClearedTillLastIT then treats as the
     * stopping point; an empty list is left alone.
     */
    suspend fun updateInterstitialSeenOnPuzzleClear() {
        saveDataLock.withLock {
            if (puzzleClearDetails.size >= 1) {
                puzzleClearDetails[0].isInterstitialShown = true
            }
        }
    }

    /**
     * Each request raises two counters, one per ad unit name and one per ad type, each starting at
     * 1.
     */
    fun incRequestCount(adUnitName: String, adType: Int) {
        // Increment ad unit request count
        if (adUnitDayData.dayDataMap.containsKey(adUnitName)) {
            adUnitDayData.dayDataMap[adUnitName]?.requestCount = adUnitDayData.dayDataMap[adUnitName]?.requestCount!! + 1
        } else {
            adUnitDayData.dayDataMap[adUnitName] = AdInfo(requestCount = 1)
        }

        // Increment ad type request count
        if (adTypeDayData.dayDataMap.containsKey(adType)) {
            adTypeDayData.dayDataMap[adType]?.requestCount = adTypeDayData.dayDataMap[adType]?.requestCount!! + 1
        } else {
            adTypeDayData.dayDataMap[adType] = AdInfo(requestCount = 1)
        }
    }

    /**
     * Errors are logged with all four arguments and not rethrown.
     */
    suspend fun upsertAdUnitData(adUnitName: String, requestCount: Long, loadCount: Long, loadFailCount: Long) {
        adUnitDataLock.withLock {
            try {
                withContext(Dispatchers.IO) {
                    // The first call of a local day for a unit inserts its row; later calls that day
                    // add to it. The lock keeps the check and the write together.
                    upsertAdUnitDataBody(adUnitName, requestCount, loadCount, loadFailCount)
                }
            } catch (e: Exception) {
                Logger.e(
                    "Feature:",
                    "HistoricalClient: upsertAdUnitData: $adUnitName:$requestCount:$loadCount:$loadFailCount",
                    e,
                )
            }
        }
    }

    /**
     * Launches the debug dump without waiting for it, so the impression path returns as soon as
     * the three writers finish.
     */
    suspend fun updateForAdImpression(impressionData: ImpressionData) {
        updateImpressionLevelData(impressionData)
        upsertDayLevelData(impressionData)
        upsertLifetimeData(impressionData)
        if (AdmonMediation.instance.isAutomationRunning) {
            ExecutorUtil.launchDefault({
                Logger.d("Feature:", "HistoricalClient: updateForAdImpression: $impressionData")
                showAllImpressionData()
            })
        }
    }

    fun updateCrashesData(crashTime: Int, crashCount: Int) {
        if (crashesData.size == 0) {
            return
        }
        for (index in crashesData.indices) {
            if (crashesData[index].midNightTimeStamp == crashTime.toLong()) {
                crashesData[index].crashesCount = crashCount
                return
            }
        }
        // no entry matches this crash day: report it
        val crashData = "$crashTime@$crashCount"
        val crashCountsInfo = crashesData.joinToString(separator = "@") { it.crashesCount.toString() }
        val abTestingInfo = AdmonMediation.instance.applicationData.run {
            var abInfo = ""
            if (phaseLogicToRun == 2) {
                abInfo = previousPhase.toString()
            }
            "$currentPhase@@$abInfo"
        }
        AdmonMediation.instance.mediation.track(
            "ad_crashes_bounce",
            "firebase_validation",
            "selective_de_init",
            crashData,
            crashCountsInfo,
            "",
            abTestingInfo,
        )
    }

    /**
     * The soft-launch flag is stored as 1 or 0; the debug line is logged only after the insert
     * succeeds.
     */
    internal suspend fun insertSessionData(sessionData: SessionData) {
        try {
            withContext(Dispatchers.IO) {
                database.sessionLevelDataQueries.insert(
                    sessionData.appStartTime,
                    sessionData.appPauseTime,
                    sessionData.timeSpentOnAds,
                    if (sessionData.softLaunch) 1L else 0L,
                )
                Logger.d("Feature:", "HistoricalClient: insertSessionData: $sessionData")
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: insertSessionData: $sessionData", e)
        }
    }
}
