/*
 * Keeps per-user ad, session, purchase, puzzle and crash history on top of HistoricClientModel and
 * answers queries about it. initialize must run first: it stores the settings, builds the model,
 * runs a one-time migration, clears previous data and creates DAU data. Only then does it set
 * isInitialized and replay any impression or session that was parked in settings. Most public
 * methods check isInitialized and return a neutral value (0, -1, null or empty) until then. Event
 * handlers mostly push writes onto IO coroutines. Full-screen impressions are written to settings
 * and applied later by checkAndUpdatePendingImpression. An in-memory map of StateFlow revenue
 * lists, filled by initializeRevenueCache and appended to on every impression, answers
 * getRevenueCache without a database query.
 */
package `in`.mellavo.admon.feature.historicalClient

import android.os.Build
import androidx.annotation.RequiresApi
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MainAppDatabase
import `in`.mellavo.admon.automation.AutomationData
import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import app.storage.KeyValueStorage

public class HistoricalClient {
    /**
     * Holds the last non-banner, non-audio impression built in onImpressionReceived; the same
     * value is written to settings as JSON so it can be applied later by
     * checkAndUpdatePendingImpression.
     */
    var fullScreenImpressionData: ImpressionData? = null
    /**
     * Assigned in initialize; the many !! dereferences below depend on it being set before they
     * run, which the isInitialized checks ensure wherever they are present.
     */
    var historicClientModel: HistoricClientModel? = null

    /**
     * Becomes true only after migration, clearPreviousData and createNewDauData have all returned
     * in initialize; if any of them throws, it stays false and every guarded method keeps
     * returning its default.
     */
    var isInitialized: Boolean = false
        private set

    /**
     * Timestamp given to the most recently persisted impression; it is read and written only while
     * impressionLock is held. It starts at 0, so the first impression always takes the current
     * time.
     */
    private var lastInsertedImpressionTimestamp = 0L
    var settings: KeyValueStorage? = null

    /**
     * Number of impressions per game placement in the current session.
     */
    private var placementImpsCurrSession: MutableMap<Int, Int> = LinkedHashMap()

    // Pre-loaded cache for revenue data
    // Keyed by RevenueCacheKey to support different ad types and placements
    private val revenueCacheMap: MutableMap<RevenueCacheKey, MutableStateFlow<List<Double>>> = LinkedHashMap()
    /**
     * Serialises the IO coroutines launched by onImpressionReceived so the timestamp step and the
     * per-placement session count are not updated by two impressions at once.
     */
    private val impressionLock = Mutex()

    /**
     * A field value of -1 acts as a wildcard when revenue is appended: a key with gamePlacement -1
     * collects impressions from every placement of its ad type. Lookups in getRevenueCache still
     * need an exact key match.
     */
    data class RevenueCacheKey(
        val adType: Int,
        val gamePlacement: Int = -1,
        val mediationSource: Int = -1,
    )

    // One-time move of the historic data kept by the Flutter app; the status key marks it done.
    private suspend fun checkAndMigrateFlutterData() {
        try {
            // The migration runs only when this status is missing or holds something other than
            // "1".
            val migrationStatus = settings!!.getStringOrNull("FLUTTER_MIGRATION_STATUS_v2")
            if (migrationStatus != null && migrationStatus == "1") return

            Logger.d("Feature:", "HistoricalClient: Starting Migration.")
            // The status is saved before the migration data is read. If anything after this
            // throws, the catch below logs it, and the status still says done, so the migration is
            // not attempted again.
            historicClientModel!!.resetHistoricData()
            settings!!.putString("FLUTTER_MIGRATION_STATUS_v2", "1")
            val migration = HistoricClientMigration()
            // Fills the migration object's lists, which the calls below copy into the model.
            migration.readFlutterJson()

            // Each aggregated series is stored under its own ad type number: 2, 1, 3 and 4, in
            // that order.
            historicClientModel!!.migrateAggregatedImpressionData(
                migration.timeToCPMnImpsBN,
                2L,
            )
            historicClientModel!!.migrateAggregatedImpressionData(
                migration.timeToCPMnImpsIT,
                1L,
            )
            historicClientModel!!.migrateAggregatedImpressionData(
                migration.timeToCPMnImpsRV,
                3L,
            )
            historicClientModel!!.migrateAggregatedImpressionData(
                migration.timeToCPMnImpsAO,
                4L,
            )

            // The per-impression lists use the same numbers, plus 6 for the audio list.
            historicClientModel!!.migrateImpsData(migration.bannerCPMs, 2L)
            historicClientModel!!.migrateImpsData(migration.interstitialCPMs, 1L)
            historicClientModel!!.migrateImpsData(migration.rewardedVideoCPMs, 3L)
            historicClientModel!!.migrateImpsData(migration.appOpenCPMs, 4L)
            historicClientModel!!.migrateImpsData(migration.audioCPMs, 6L)

            historicClientModel!!.migrateAggregatedPuzzleData(migration)
            historicClientModel!!.migratePuzzleData(migration)
            historicClientModel!!.migrateCrashesData(migration.crashesPerDauData)

            // Persists everything migrated above in one save.
            historicClientModel!!.saveData()
            Logger.d("Feature:", "HistoricalClient: Historic Data migration complete")
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: checkAndMigrateFlutterData", e)
        }
    }



    // Replays a full screen impression that was stored while the client was not yet initialized.
    private suspend fun checkAndUpdatePendingImpression() {
        // Does nothing before initialization, so a parked impression stays in settings until
        // initialize itself calls this.
        if (!isInitialized) return
        try {
            val storedImpression = settings!!.getStringOrNull("FULL_SCREEN_IMPRESSION_DATA_STORE")
            if (storedImpression != null) {
                // The key is removed before decoding. A stored string that fails to decode is
                // therefore dropped, not retried on every call.
                settings!!.remove("FULL_SCREEN_IMPRESSION_DATA_STORE")
                val impressionData = Json.decodeFromString<ImpressionData>(storedImpression)
                // The decoded impression goes through the same model path that banners use
                // directly in onImpressionReceived.
                historicClientModel!!.updateForAdImpression(impressionData)
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: checkAndUpdatePendingImpression", e)
        }
    }

    // Stores session data that was kept while the client was not yet initialized.
    private suspend fun checkAndUpdatePendingSessionData() {
        // Same guard as the pending impression. initialize and onSessionStart are the callers that
        // replay a parked session.
        if (!isInitialized) return
        try {
            val storedSession = settings!!.getStringOrNull("SESSION_LEVEL_DATA_STORE")
            if (storedSession != null) {
                // Removed before decoding, for the same reason as the pending impression.
                settings!!.remove("SESSION_LEVEL_DATA_STORE")
                val sessionData = Json.decodeFromString<SessionData>(storedSession)
                // Only sessions with a positive start time are stored; anything else is discarded
                // after its key has been removed.
                if (sessionData.appStartTime > 0L) {
                    historicClientModel!!.insertSessionData(sessionData)
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: checkAndUpdatePendingSessionData", e)
        }
    }

    // adType -1 sums every ad type.
    private suspend fun getAdRevenueLastNDays(
        startTimeStamp: Long, endTimeStamp: Long, adType: Long = -1L
    ): Double {
        // Returns 0.0 before initialization, so callers cannot tell "no revenue" from "not ready".
        if (!isInitialized) return 0.0
        return try {
            // Placement and mediation source are both -1, so the sum covers every placement and
            // source in the range. The "revenue_sum" entry is parsed as a number: a missing entry
            // gives 0.0, and a parse or cast failure is caught and also gives 0.0.
            val aggregateData = historicClientModel!!.getAggregatedDataLastNDays(
                adType, -1L, -1L, startTimeStamp, endTimeStamp
            ) as Map<String, Any>
            (aggregateData["revenue_sum"] as String?)?.toDouble() ?: 0.0
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getAdRevenueLastNDays", e)
            0.0
        }

    }

    // Sends historic placement data and per-ad-type data to tracking for each mediation source,
    // one seven-day window at a time, going back while the window still starts within the last 28 days.
    suspend fun sendHistoricClientTracking() {
        // Only mediation source 1 is reported; each source would get its own full four-window
        // pass.
        val mediationSources = intArrayOf(1)
        for (mediationSource in mediationSources) {
            // Windows run from midnight of D-7 to midnight of D-1. After each pass both ends move
            // back seven days: [D-7, D-1], [D-14, D-8], [D-21, D-15], [D-28, D-22]. The next
            // start, D-35, is older than D-28, so exactly four weeks are sent per source.
            var windowEnd =
                MediationUtil.getDMinusNthDayMidnightTimestamp(1L)
            var windowStart =
                MediationUtil.getDMinusNthDayMidnightTimestamp(7L)
            val oldestTimestamp =
                MediationUtil.getDMinusNthDayMidnightTimestamp(28L)
            var week = 1
            while (windowStart >= oldestTimestamp) {
                // Count of days with DAU data inside this window. Every query below uses the same
                // two bounds.
                val last7DAYLpu = getDauDaysLastNDays(windowStart, windowEnd)

                val puzzlePair =
                    getPuzzleClearDetailsLastNDays(windowStart, windowEnd)
                // The pair's first value is used as the puzzle start count and the second as the
                // end count.
                val startPuzzle = puzzlePair.first
                val endPuzzle = puzzlePair.second
                // Ratio of end to start, formatted to six decimals; a zero start count gives "0"
                // instead of dividing. Example: start 40, end 30 gives "0.750000".
                val flRat =
                    if (startPuzzle.toInt() == 0) "0" else MediationUtil.formatStringDouble(
                        endPuzzle.toDouble() / startPuzzle.toDouble(),
                        "%.6f"
                    )

                // Each pair is (impressions, revenue sum) for one game placement and this source
                // across all ad types. Placements 2, 1, 3, 4 and 5 are reported in that order.
                val placement2 = getPlacementImpsLastNDays(
                    2,
                    mediationSource,
                    windowStart,
                    windowEnd
                )
                val placement1 = getPlacementImpsLastNDays(
                    1,
                    mediationSource,
                    windowStart,
                    windowEnd
                )
                val placement3 =
                    getPlacementImpsLastNDays(
                        3,
                        mediationSource,
                        windowStart,
                        windowEnd
                    )
                val placement4 =
                    getPlacementImpsLastNDays(
                        4,
                        mediationSource,
                        windowStart,
                        windowEnd
                    )
                val placement5 =
                    getPlacementImpsLastNDays(
                        5,
                        mediationSource,
                        windowStart,
                        windowEnd
                    )

                // Average revenue per impression, or "0" when the placement had no impressions.
                // Example: 4 impressions summing 0.02 gives "0.005000".
                val placement2AvgRevenue: String =
                    if (placement2.first == 0) "0" else MediationUtil.formatStringDouble(
                        placement2.second.toDouble() / placement2.first.toDouble(),
                        "%.6f"
                    )
                val placement1AvgRevenue: String =
                    if (placement1.first == 0) "0" else MediationUtil.formatStringDouble(
                        placement1.second.toDouble() / placement1.first.toDouble(),
                        "%.6f"
                    )
                val placement3AvgRevenue: String =
                    if (placement3.first == 0) "0" else MediationUtil.formatStringDouble(
                        placement3.second.toDouble() / placement3.first.toDouble(),
                        "%.6f"
                    )
                val placement4AvgRevenue: String =
                    if (placement4.first == 0) "0" else MediationUtil.formatStringDouble(
                        placement4.second.toDouble() / placement4.first.toDouble(),
                        "%.6f"
                    )
                val placement5AvgRevenue: String =
                    if (placement5.first == 0) "0" else MediationUtil.formatStringDouble(
                        placement5.second.toDouble() / placement5.first.toDouble(),
                        "%.6f"
                    )
                // Week index and DAU day count joined by "@". Example: the second window with 5
                // active days gives "2@5".
                val weekAndDau = "$week@$last7DAYLpu"
                // The fifth argument joins the placement impression counts and the sixth joins
                // their averages, both in placement order 2, 1, 3, 4, 5. Example: "10@0@3@1@0".
                // Receivers rely on that position order.
                AdmonMediation.instance.mediation.trackAd(
                    "historic_placement_tracking", weekAndDau, startPuzzle.toLong()
                        .toString(), flRat, (placement2.first.toString() + "@" +
                            placement1.first + "@" + placement3.first +
                            "@" + placement4.first +
                            "@" + placement5.first), (placement2AvgRevenue +
                            "@" + placement1AvgRevenue + "@" + placement3AvgRevenue +
                            "@" + placement4AvgRevenue + "@" + placement5AvgRevenue)
                )

                // Ad type counts cover every placement, because gamePlacement keeps its default of
                // -1.
                val adType2Imps = getImpsCountLastNDays(2, windowStart, windowEnd)
                val adType1Imps = getImpsCountLastNDays(1, windowStart, windowEnd)
                val adType3Imps = getImpsCountLastNDays(3, windowStart, windowEnd)
                val adType4Imps = getImpsCountLastNDays(4, windowStart, windowEnd)
                // The revenue is the window's revenue divided by the window's impression count.
                // It is skipped when the count is zero.
                val adType2Rev: String =
                    if (adType2Imps == 0) "0" else MediationUtil.formatStringDouble(
                        getAdRevenueLastNDays(windowStart, windowEnd, 2L) / adType2Imps,
                        "%.6f"
                    )
                // Revenue for an ad type is fetched only when its count is non-zero, so empty
                // types cost no revenue query.
                val adType1Rev: String =
                    if (adType1Imps == 0) "0" else MediationUtil.formatStringDouble(
                        getAdRevenueLastNDays(windowStart, windowEnd, 1L) / adType1Imps,
                        "%.6f"
                    )
                val adType3Rev: String =
                    if (adType3Imps == 0) "0" else MediationUtil.formatStringDouble(
                        getAdRevenueLastNDays(windowStart, windowEnd, 3L) / adType3Imps,
                        "%.6f"
                    )
                val adType4Rev: String =
                    if (adType4Imps == 0) "0" else MediationUtil.formatStringDouble(
                        getAdRevenueLastNDays(windowStart, windowEnd, 4L) / adType4Imps,
                        "%.6f"
                    )
                // Uses the same week, DAU, puzzle count and ratio as the placement event, with ad
                // type values in the order 2, 1, 3, 4.
                AdmonMediation.instance.mediation.trackAd(
                    "historic_data_tracking", weekAndDau, startPuzzle.toLong()
                        .toString(), flRat, (adType2Imps.toString() + "@" + adType1Imps + "@" +
                            adType3Imps + "@" + adType4Imps), ((adType2Rev + "@" + adType1Rev + "@" + adType3Rev) + "@" +
                            adType4Rev)
                )

                // Step back to the previous seven-day window
                windowEnd = MediationUtil.getSubtractedNthDayTimestamp(
                    windowStart,
                    1
                )
                // windowEnd is computed first, from the old windowStart; moving this line above it
                // would make windowEnd fall eight days earlier than intended.
                windowStart = MediationUtil.getSubtractedNthDayTimestamp(
                    windowStart,
                    7
                )
                // Week numbers start at 1, so the oldest window sent is week 4.
                week++
            }
        }
    }


    /**
     * Called by initialize once setup has finished.
     */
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
        // Appends the revenue to every cached list whose key matches field by field, with -1
        // matching anything. Example: an impression (adType 1, placement 5, source 1) reaches keys
        // (1,-1,-1), (1,5,1) and (-1,-1,-1), but not (3,5,1) or (1,2,1).
        for ((key, flow) in revenueCacheMap) {
            if ((key.adType == -1 || key.adType == adType)
                && (key.gamePlacement == -1 || key.gamePlacement == gamePlacement)
                && (key.mediationSource == -1 || key.mediationSource == mediationSource)
            ) {
                // Builds a new list and retries if another thread replaced the value in between,
                // so concurrent appends are not lost. Lists are never trimmed here;
                // getRevenueCache applies maxCount when reading.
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
        // Has no isInitialized check, so it must only be called after initialize has set the
        // model.
        historicClientModel!!.clearHistoricDataForAutomation()
    }

    fun getAdTypeDayData(adType: Int): AdInfo? {
        // Returns null until initialization, and after that whatever the model has for the ad
        // type.
        if (!isInitialized) {
            return null
        }
        return historicClientModel!!.getAdTypeDayData(adType)
    }

    fun getAdUnitDayData(adUnitName: String): AdInfo? {
        // Returns null until initialization; after that the lookup is by ad unit name.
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
        // -1.0 marks "not initialized" here, unlike the 0.0 that several other queries return.
        if (!isInitialized) {
            return -1.0
        }
        // Placement and source are passed as -1, so the last count impressions of the ad type are
        // averaged across all of them.
        return historicClientModel!!.getAverageRevenueNImps(adType.toLong(), -1, -1, count.toLong())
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
        // Returns 0.0 both before initialization and when the model has no days in the range.
        if (!isInitialized) {
            return 0.0
        }
        // One maximum session duration per day, in seconds; dauDays is passed to the model as the
        // minimum number of days to consider.
        val lastNDaysSessionDuration =
            historicClientModel!!.getMaxSessionDurationPerDay(
                dauDays.toLong(),
                fromTimestamp,
                toTimestamp
            )

        if (lastNDaysSessionDuration.isEmpty()) {
            return 0.0
        }
        // Example: per-day maxima [600, 1200] average to 900 seconds, which gives 15.0 minutes.
        val avgInSeconds = lastNDaysSessionDuration.average()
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
        // -1.0 is the sentinel both before initialization and after a failed query.
        if (!isInitialized) {
            return -1.0
        }
        try {
            // All six values are widened to Long; a gamePlacement or mediationSource of -1 removes
            // that filter.
            val revenue = historicClientModel!!.getAvgRevenue(
                adType.toLong(),
                gamePlacement.toLong(),
                mediationSource.toLong(),
                minImps.toLong(),
                maxImps.toLong(),
                useMultiplier.toLong()
            )
            return revenue
        } catch (exception: Exception) {
            AdmonMediation.instance.admonConfig.logException(exception)
            return -1.0
        }
    }

    /**
     * Get average wallet balance in the time range
     */
    suspend fun getAvgWalletBalanceLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        // Returns 0.0 until initialization, then the model's average for the range.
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
        // Returns 0 until initialization.
        if (!isInitialized) {
            return 0
        }
        // Placement and source are -1, so clicks from every placement and source are counted.
        val aggregatedData =
            historicClientModel!!.getAggregatedDataLastNDays(
                adType.toLong(), -1, -1, startTimeStamp, endTimeStamp
            )
        // A missing "clicks" entry gives 0.
        val clicksDouble = aggregatedData["clicks"]
        return clicksDouble?.toInt() ?: 0
    }

    /**
     * Get dau days in time range
     */
    fun getDauDaysLastNDays(startTimeStamp: Long, endTimeStamp: Long): Int {
        // Used by the tracking loop and the startup log lines; returns 0 until initialization.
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
        // -1 covers both "not initialized" and "no record for this placement".
        if (!isInitialized) {
            return -1
        }
        val gameRequestData = historicClientModel!!.getGameRequestCountForPlacement(gamePlacement)
            ?: return -1
        return gameRequestData.requestCount
    }

    /**
     * Get impressions count of the current session for a placement
     */
    fun getImpsCountForPlacement(placement: Int): Int {
        // Counts only impressions received by this instance, and only for placements seen so far;
        // any other placement reads 0.
        if (!isInitialized) {
            return 0
        }
        // Reads the in-memory map that onImpressionReceived updates; nothing here is read from the
        // database.
        val impsCountForPlacement =
            placementImpsCurrSession.get(placement) ?: 0
        return impsCountForPlacement
    }

    /**
     * Get imps count for ad type and placement in the time range
     */
    suspend fun getImpsCountLastNDays(
        adType: Int, startTimeStamp: Long, endTimeStamp: Long, gamePlacement: Int = -1
    ): Int {
        // Returns 0 until initialization.
        if (!isInitialized) {
            return 0
        }
        // Mediation source is fixed at -1; gamePlacement filters only when it is not -1.
        val aggregatedData =
            historicClientModel!!.getAggregatedDataLastNDays(
                adType.toLong(),
                gamePlacement.toLong(),
                -1,
                startTimeStamp,
                endTimeStamp
            )
        // A missing "imps" entry gives 0.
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
        gamePlacement: Int = -1,
        mediationSource: Int = -1
    ): Pair<Int, Double> {
        // Returns (0, 0.0) until initialization, the same value as a failed query.
        if (!isInitialized) {
            return Pair(0, 0.0)
        }
        // While automation runs, the interstitial type reads the IT list and every other ad type
        // reads the RV list. A non-empty list is returned as (size, sum), so [0.5, 1.5] gives (2,
        // 2.0). maxImpsCount, placement and source are ignored on this path. An empty list falls
        // through to the model.
        if (AdmonMediation.instance.isAutomationRunning) {
            Logger.d("Automation:", "getImpsRevenueSumForAdType 1")

            if (adType == MediationConstants.AD_TYPE_INTERSTITIAL) {
                val itAdTypeHistoricalCpm = AutomationData.instance.getItAdTypeHistoricalCpm()
                Logger.d("Automation:", "getImpsRevenueSumForAdType 2")

                if (itAdTypeHistoricalCpm.isNotEmpty()) {
                    Logger.d(
                        "Automation:",
                        "getImpsRevenueSumForAdType returning ${itAdTypeHistoricalCpm.size} sum = ${itAdTypeHistoricalCpm.sum()}"
                    )
                    return Pair(itAdTypeHistoricalCpm.size, itAdTypeHistoricalCpm.sum())
                }

            } else {
                val rvAdTypeHistoricalCpm = AutomationData.instance.getRvAdTypeHistoricalCpm()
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

        // Queries the model with the given filters; -1 in placement or source removes that filter.
        try {
            return historicClientModel!!.getLastNImpsRevenueSum(
                adType.toLong(), gamePlacement.toLong(), mediationSource.toLong(), maxImpsCount
            )
        } catch (e: Exception) {
            // Any failure is logged and ends in the (0, 0.0) return below.
            Logger.e(
                "MultiMediation:", "Exception occurred", e
            )
        }
        return Pair(0, 0.0)
    }

    /**
     * Count of all the imps since time stamp
     * returns -1 if not initialized
     */
    suspend fun getImpsSinceTimeStampForAdType(adType: Int, timeStamp: Long): Int {
        // -1 marks "not initialized".
        if (!isInitialized) {
            return -1
        }
        // The timestamp goes through convertToMilliSeconds before the query, so callers pass the
        // unit that helper expects rather than milliseconds.
        return historicClientModel!!.getImpsSinceTimeStamp(
            adType.toLong(), -1, -1, MediationUtil.convertToMilliSeconds(timeStamp)
        )
    }

    /**
     * Iap revenue in the time range
     */
    fun getIapRevLastNDays(
        startTimeStamp: Long, endTimeStamp: Long
    ): Double {
        // Returns 0.0 until initialization, then the model's IAP sum for the range.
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
        // Marked for API level 26 (O) and above, which also applies to its caller, initialize.
        if (!isInitialized) {
            return
        }
        try {
            // The work runs in a detached IO coroutine. The catch below only covers starting it;
            // exceptions inside handleSessionStart are not caught here. The arguments are handed
            // over in handleSessionStart's order, which differs from this method's parameter
            // order.
            CoroutineScope(Dispatchers.IO).launch {
                handleSessionStart(
                    lastPurchaseTime,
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

    suspend fun getLifetimeImpsClickForAdType(adType: Int): Pair<Int, Int>? {
        // null means either not initialized or no lifetime data.
        if (!isInitialized) {
            return null
        }
        // Lifetime totals for the ad type across all placements and sources.
        val lifetimeData = historicClientModel!!.getLifetimeData(adType.toLong(),-1,-1)
        // Clicks are only read once the impressions are known
        val imps = lifetimeData?.get("imps")?.toInt() ?: return null
        // A missing "clicks" entry also gives null, even when impressions are present.
        val clicks = lifetimeData["clicks"]?.toInt() ?: return null

        return Pair(imps, clicks)
    }

    suspend fun getLifetimeImpsCountForPlacement(placement: Int): Int {
        // Returns 0 both before initialization and when the placement has no lifetime record.
        if (!isInitialized) {
            return 0
        }
        // Ad type and source are -1, so impressions of every type at this placement are counted.
        val lifetimeData = historicClientModel!!.getLifetimeData(-1,placement.toLong(),-1)
        val imps = lifetimeData?.get("imps")?.toInt()

        return imps ?: 0
    }

    fun getNumPuzzlesClearedTillLastIT(puzzleType: List<String>): Int {
        // Returns 0 until initialization.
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
        // Returns 0 until initialization.
        if (!isInitialized) {
            return 0
        }
        // Takes only the impression count from the pair and queries across all mediation sources.
        val (imps) = getPlacementImpsLastNDays(gamePlacement, - 1, startTimeStamp, endTimeStamp)
        return imps
    }

    suspend fun getPlacementImpsLastNDays(
        gamePlacement: Int,
        mediationSource: Int,
        startTimeStamp: Long,
        endTimeStamp: Long,
    ): Pair<Int, Double> {
        // Returns (0, 0.0) until initialization, the same value as a failure.
        if (!isInitialized) {
            return Pair(0, 0.0)
        }
        try {
            // Ad type is -1, so every ad type at the placement is counted. mediationSource filters
            // only when it is not -1.
            val data = historicClientModel!!.getAggregatedDataLastNDays(-1,gamePlacement.toLong(),
                mediationSource.toLong(), startTimeStamp, endTimeStamp)
            val imps = data["imps"]?.toInt()
            val revenue = data["revenue_sum"]?.toDouble()

            // Missing entries fall back to 0 impressions and 0.0 revenue.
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

    /**
     * The puzzle type defaults to "main"; the tracking loop relies on that default.
     */
    suspend fun getPuzzleClearDetailsLastNDays(
        startTimeStamp: Long,
        endTimeStamp: Long,
        puzzleType: String = "main"
    ): Pair<Long,Long> {
        // Returns (0, 0) until initialization.
        if (!isInitialized) {
            return Pair(0, 0)
        }
        return historicClientModel!!.getPuzzleClearDetailsLastNDays(
            startTimeStamp, endTimeStamp, puzzleType
        )
    }

    /**
     * -1 until initialization, then the model's current puzzle number.
     */
    val puzzleNumber : Int get(){
        if (!isInitialized) {
            return -1
        }
        return historicClientModel!!.puzzleNumber
    }

    /**
     * Returns -1 until initialization.
     */
    suspend fun getRecordCountForAdType(
        adType: Int,
        gamePlacement: Long = -1,
        mediationSource: Long = -1,
    ): Int {
        if (!isInitialized) {
            return -1
        }
        // Record count for the ad type, filtered by placement and source unless they are -1.
        return historicClientModel!!.getImpressionCount(adType.toLong(), gamePlacement, mediationSource)
    }

    /**
     * Has no isInitialized check; it reads only the in-memory map. The key must equal the one
     * passed to initializeRevenueCache, since wildcards are not expanded on lookup.
     */
    fun getRevenueCache(adType: Int, gamePlacement: Int, mediationSource: Int, maxCount: Int): List<Double> {
        val cacheKey = RevenueCacheKey(adType, gamePlacement, mediationSource)
        val cacheData = revenueCacheMap[cacheKey]
        @Suppress("UNCHECKED_CAST")
        val revenueList = cacheData?.value as List<Double>?

        return when {
            // An unknown key gives an empty list.
            revenueList == null -> emptyList()
            // A maxCount of zero or less, or one at least the list size, returns the whole list.
            // Otherwise the tail is kept, which is where new revenue is appended. Example: 5
            // entries with maxCount 3 returns the last three.
            maxCount <= 0 || maxCount >= revenueList.size -> revenueList
            else -> revenueList.takeLast(maxCount)
        }
    }

    /**
     * Reads from the database, unlike getRevenueCache, so it is current even without a cache key.
     */
    suspend fun getRevenueLatestNImps(
        adType: Int,
        maxImpsCount: Int,
        gamePlacement: Int = -1,
        mediationSource: Int = -1,
        ): List<Double> {
        // Returns an empty list until initialization.
        if (!isInitialized) {
            return emptyList()
        }
        try {
            return historicClientModel!!.getRevenueLatestNImps(adType.toLong(), gamePlacement.toLong(), mediationSource.toLong(), maxImpsCount.toLong())
        } catch (e: Exception) {
            // Failures are sent to the config's exception logging and give an empty list.
            AdmonMediation.instance.admonConfig.logException(e)
            return emptyList()
        }
    }

    /**
     * Returns 0 until initialization.
     */
    suspend fun getSessionDataDayCount(fromTimestamp: Long, toTimestamp: Long): Int {
        if (!isInitialized) {
            return 0
        }

        // Number of distinct days that have session data in the range.
        return historicClientModel!!.getDistinctSessionDayCount(fromTimestamp, toTimestamp)
    }

    fun getTotalCrashDaysForDauDays(numDauDays: Int, logicToRun: String): Int {
        // Returns 0 until initialization.
        if (!isInitialized) {
            return 0
        }
        // With "revert_logic" and no more stored entries than numDauDays, the answer is 1 without
        // asking the model. Example: 3 entries and numDauDays 7 gives 1.
        if(historicClientModel!!.totalCrashesEntries <= numDauDays && logicToRun == "revert_logic"){
            return 1
        }
        return historicClientModel!!.getTotalCrashDaysForDauDays(numDauDays, logicToRun)
    }

    fun getTotalCrashesEntries(): Int {
        // Returns 0 until initialization.
        if (!isInitialized) {
            return 0
        }
        return historicClientModel!!.totalCrashesEntries
    }

    fun getTotalCrashesForDauDays(numDauDays: Int): Int {
        // Returns 0 until initialization.
        if (!isInitialized) {
            return 0
        }
        return historicClientModel!!.getTotalCrashesForDauDays(numDauDays)
    }

    fun getTotalIapRevForUser(): Double {
        // Returns 0.0 until initialization.
        if (!isInitialized) {
            return 0.0
        }
        return historicClientModel!!.totalIapRev
    }

    suspend fun getTotalRevForUser(): Double {
        // Returns 0.0 until initialization.
        if (!isInitialized) {
            return 0.0
        }
        val historicalIapRev = historicClientModel!!.totalIapRev
        // Lifetime ad revenue across every ad type, placement and source; missing data counts as
        // 0.0.
        val historicalAdsRev = historicClientModel!!.getLifetimeData(-1,-1,-1)?.get("revenue_sum")?.toDouble() ?: 0.0

        return historicalIapRev + historicalAdsRev
    }

    suspend fun getTotalRevLastNDays(startTimeStamp: Long, endTimeStamp: Long): Double {
        // Returns 0.0 until initialization.
        if (!isInitialized) {
            return 0.0
        }
        // Ad revenue across all ad types plus IAP revenue for the same range. A failed ad query
        // adds 0.0 rather than failing the total.
        val totalAdsRev = getAdRevenueLastNDays(startTimeStamp, endTimeStamp)
        val totalIapRev = getIapRevLastNDays(startTimeStamp, endTimeStamp)
        return totalAdsRev + totalIapRev
    }

    val userNoAdsStatus: Boolean get() {
        // false until initialization.
        if (!isInitialized) {
            return false
        }
        return historicClientModel!!.userNoAdsStatus
    }

    val userPayerStatus: Boolean get() {
        // false until initialization.
        if (!isInitialized) {
            return false
        }
        return historicClientModel!!.userPayerStatus
    }

  val userSubscriptionStatus :Boolean
    get(){
      // false until initialization.
      if(!isInitialized) return false
      return historicClientModel!!.userSubscriptionStatus
  }
  val walletBalance :Long
    get(){
      // -1 until initialization, so callers can tell it apart from a real zero balance.
      if(!isInitialized) return -1L
      return historicClientModel!!.walletBalance
    }

  fun incGameRequestCountForPlacement(gamePlacement: Int) {
    // Ignored until initialization; the count is kept by the model.
    if (!isInitialized) return
    historicClientModel!!.incGameRequestCountForPlacement(gamePlacement)
  }

  fun incRequestCount(adUnitName: String, adType: Int) {
    // Ignored until initialization; the count is kept by the model per ad unit name and ad type.
    if (!isInitialized) return
    historicClientModel!!.incRequestCount(adUnitName, adType)
  }

  // ============================================
  // 2. INITIALIZATION METHODS
  // ============================================

  suspend fun initialize(database: MainAppDatabase, userSettings: KeyValueStorage) {
    // The order matters. settings comes first because migration and the pending checks read it
    // through !!. The model must exist before migration. isInitialized is set before the pending
    // checks because they return early without it.
    try {
      Logger.d("Feature:", "HistoricalClient: Starting initialization")
      settings = userSettings

      // A new model replaces any previous one; it works on the given database and settings.
      historicClientModel = HistoricClientModel(database, userSettings)

      // Check if migration of Flutter data is needed
      checkAndMigrateFlutterData()

      // Clear previous data and start DAU tracking
      historicClientModel!!.clearPreviousData()
      // DAU data for the current day is created after old data has been cleared.
      historicClientModel!!.createNewDauData()
      // Every guarded method starts working from here, even if a later step in this block throws.
      isInitialized = true
      // Applies a full-screen impression parked in settings by an earlier run.
      checkAndUpdatePendingImpression()
      // Applies the session stored by the last onSessionPause.
      checkAndUpdatePendingSessionData()
      // Starts the session as a full launch (false), after the previous session has been stored.
      AdmonMediation.instance.applicationData.startNewSession(false)
      // Passes the cached user state from applicationData; the writes happen later on an IO
      // coroutine.
      updateUserDataAtSessionStart(
          AdmonMediation.instance.applicationData.payerStatus,
          AdmonMediation.instance.applicationData.cachedIsSubscriber,
          AdmonMediation.instance.applicationData.cachedTotalIAPAmount,
          AdmonMediation.instance.applicationData.cachedPurchaseTimestamp,
          AdmonMediation.instance.applicationData.cachedWalletBalance,
          AdmonMediation.instance.applicationData.firstSessionOfTheDay,
          AdmonMediation.instance.applicationData.cachedIsUserNoAdsBuyer
      )

      Logger.d("Feature:", "HistoricalClient: initialization complete")

      // Called only after the completion log line.
      showAllImpressionData()

      // The three log lines count DAU days in windows of 7, 14 and 28 days that all end at
      // yesterday's midnight.
      val yesterdayMidnight = MediationUtil.getDMinusNthDayMidnightTimestamp(1L)
      val sevenDaysAgoMidnight = MediationUtil.getDMinusNthDayMidnightTimestamp(7L)
      Logger.d("UserData:", "Last7DauDays: ${getDauDaysLastNDays(sevenDaysAgoMidnight, yesterdayMidnight)}")
      Logger.d("UserData:", "Last14DauDays: ${getDauDaysLastNDays(MediationUtil.getDMinusNthDayMidnightTimestamp(14L), yesterdayMidnight)}")
      Logger.d("UserData:", "Last28DauDays: ${getDauDaysLastNDays(MediationUtil.getDMinusNthDayMidnightTimestamp(28L), yesterdayMidnight)}")
    } catch (e: Exception) {
      Logger.e("Feature:", "HistoricalClient: Exception in historic client initialize", e)
    }
  }

  /**
   * Loads at most maxCount revenues from the database into a new cached list for this exact key.
   */
  suspend fun initializeRevenueCache(adType: Int, maxCount: Int, gamePlacement: Int, mediationSource: Int) {
    if (!isInitialized) return
    val key = RevenueCacheKey(adType, gamePlacement, mediationSource)
    // An existing key is kept as it is, so a later call with a larger maxCount does not reload it.
    if (revenueCacheMap.containsKey(key)) return

    try {
      val revenueList = historicClientModel!!.getRevenueLatestNImps(
          adType.toLong(), gamePlacement.toLong(), mediationSource.toLong(), maxCount.toLong()
      )
      // The model's list is reversed before caching, so new revenue appended at the end by
      // updateRevenueCacheInternal continues the same order.
      val orderedList = if (revenueList.isNotEmpty()) revenueList.reversed() else emptyList()
      // Nothing is inserted when the query throws, so a later call can try again.
      revenueCacheMap[key] = MutableStateFlow(orderedList)
      Logger.d("Feature:", "HistoricalClient: Revenue cache initialized key=$key, size=${revenueList.size}")
    } catch (e: Exception) {
      Logger.e("Feature:", "HistoricalClient: initializeRevenueCache exception for key=$key", e)
    }
  }

  /**
   * Has no isInitialized check. It returns false for a missing key and also for a key whose list
   * is empty, even though initializeRevenueCache will not reload that key.
   */
  fun isRevenueCacheInitialized(adType: Int, gamePlacement: Int, mediationSource: Int): Boolean {
    val cache = revenueCacheMap[RevenueCacheKey(adType, gamePlacement, mediationSource)]
    return cache != null && cache.value?.isNotEmpty() == true
  }

  // ============================================
  // 3. AD LIFECYCLE EVENT HANDLERS
  // ============================================

  fun onAdClick(adType: Int, gamePlacement: Int, mediationSource: Int, adUnitName: String) {
    // Ignored until initialization.
    if (!isInitialized) return
    try {
      // The click is written by handleAdClick on a detached IO coroutine. The catch only covers
      // starting it.
      CoroutineScope(Dispatchers.IO).launch {
        handleAdClick(adType, gamePlacement, mediationSource, adUnitName)
      }
    } catch (ex: Exception) {
      Logger.e("Feature:", "HistoricalClient: onAdClick", ex)
    }
  }

  fun onAdHidden(adUnit: AdUnit) {
    // Ignored until initialization.
    if (!isInitialized) return
    // The replay runs asynchronously, so it may finish after the applicationData call below.
    ExecutorUtil.launchIO {
      // Check for pending impression when ad is hidden
      checkAndUpdatePendingImpression()
      Logger.d("Feature:", "HistoricalClient: Pending impression check completed")
    }
    val adUnitType: Int = adUnit.mediationAdType
    // Full-screen ad types
    if (adUnitType == 1 || adUnitType == 3 || adUnitType == 4) {

      // Only ad types 1, 3 and 4 notify applicationData; the impression replay above runs for
      // every type.
      AdmonMediation.instance.applicationData.onFullScreenAdHidden()
    }
  }

  fun onAdLoadFailed(adUnitName: String) {
    // Each of the three ad unit handlers passes a single 1 in a different position of the counter
    // triple: request, loaded, failed. This one fills the third position.
    if (!isInitialized) return
    CoroutineScope(Dispatchers.IO).launch {
      historicClientModel!!.upsertAdUnitData(adUnitName, 0L, 0L, 1L)
    }
  }

  fun onAdLoaded(adUnitName: String) {
    // Fills the second position of the ad unit counter triple.
    if (!isInitialized) return
    CoroutineScope(Dispatchers.IO).launch {
      historicClientModel!!.upsertAdUnitData(adUnitName, 0L, 1L, 0L)
    }
  }

  /**
   * Same effect as onAdLoaded.
   */
  fun onAdLoadSuccess(adUnitName: String) = onAdLoaded(adUnitName)

  fun onAdRequest(adUnitName: String) {
    // Fills the first position of the ad unit counter triple.
    if (!isInitialized) return
    CoroutineScope(Dispatchers.IO).launch {
      historicClientModel!!.upsertAdUnitData(adUnitName, 1L, 0L, 0L)
    }
  }

    fun onAppPause() {
        // Every entry point does nothing until initialize has finished. The !! on historicClientModel
        // relies on the model being set by then.
        if (!isInitialized) return

        try {
            // Saving runs on the default dispatcher; the catch only covers scheduling it.
            ExecutorUtil.launchDefault({
                historicClientModel!!.saveData()
            })
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: onAppPause",
                e,
            )
        }
    }

    fun onFullScreenAdDisplayed() {
        // Ignored until initialization.
        if (!isInitialized) return
        AdmonMediation.instance.applicationData.onFullScreenAdDisplayed()
    }

    fun onImpressionReceived(
        adUnitName: String,
        adType: Int,
        gamePlacement: Int,
        mediationSource: Int,
        revenue: Double,
        multiplierValue: Double,
    ) {
        if (!isInitialized) return

        // The cache is updated on the caller's thread before the coroutine starts, so
        // getRevenueCache sees the revenue at once while the database write lags behind.
        updateRevenueCacheInternal(adType, gamePlacement, mediationSource, revenue)

        try {
            CoroutineScope(Dispatchers.IO).launch {
                impressionLock.withLock {
                    // Keep persisted impression timestamps strictly increasing.
                    val now = MediationUtil.getCurrentTimestamp()
                    // Example: two impressions at 1000 ms get 1000 and 1001. If the clock then
                    // reads 999, the next one gets 1002.
                    val insertTs =
                        if (now > lastInsertedImpressionTimestamp) now else lastInsertedImpressionTimestamp + 1L
                    lastInsertedImpressionTimestamp = insertTs

                    val impressionData = ImpressionData(
                        adType.toLong(),
                        gamePlacement.toLong(),
                        mediationSource.toLong(),
                        revenue,
                        insertTs,
                        0L,
                        adUnitName,
                        multiplierValue,
                    )

                    // Counts toward getImpsCountForPlacement for this session.
                    placementImpsCurrSession[gamePlacement] =
                        (placementImpsCurrSession[gamePlacement] ?: 0) + 1

                    // Banners go to updateForAdImpression and audio to updateImpressionLevelData
                    // right away. Every other ad type is written to the model only when
                    // checkAndUpdatePendingImpression runs, from onAdHidden or the next
                    // initialize.
                    when (adType) {
                        MediationConstants.AD_TYPE_BANNER -> {
                            historicClientModel!!.updateForAdImpression(
                                impressionData,
                            )
                        }
                        MediationConstants.AD_TYPE_AUDIO -> {
                            historicClientModel!!.updateImpressionLevelData(
                                impressionData,
                            )
                        }
                        else -> {
                            fullScreenImpressionData = impressionData

                            // Only the interstitial game placement also updates the model through
                            // updateInterstitialSeenOnPuzzleClear.
                            if (gamePlacement == MediationConstants.AD_GAME_PLACEMENT_INTERSTITIAL) {
                                // from puzzle finish currently
                                historicClientModel!!.updateInterstitialSeenOnPuzzleClear()
                            }
                            // Overwrites any impression already parked, so if two full-screen
                            // impressions arrive before a replay, only the later one is kept.
                            settings!!.putString(
                                "FULL_SCREEN_IMPRESSION_DATA_STORE",
                                Json.encodeToString(
                                    ImpressionData.serializer().nullable,
                                    fullScreenImpressionData,
                                ),
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Only failures to start the coroutine reach this catch; errors inside it are not
            // logged here.
            Logger.e(
                "Feature:",
                "HistoricalClient: onImpressionReceived",
                e,
            )
        }
    }

    fun onPuzzleClear(data: JsonObject) {
        // Ignored until initialization.
        if (!isInitialized) return

        try {
            // The puzzle number is set synchronously; a missing or non-integer value is stored as
            // 0.
            historicClientModel!!.setPuzzleNumber(
                data["puzzleNum"]?.jsonPrimitive?.intOrNull ?: 0,
            )

            // A missing or null type becomes an empty string.
            val puzzleType = data["puzzleType"]?.jsonPrimitive?.contentOrNull ?: ""

            // An absent key gives -1, while a present but non-integer value gives 0. Example:
            // {"puzzleTime": "x"} gives 0.
            val puzzleTime =
                if (data.containsKey("puzzleTime")) data["puzzleTime"]?.jsonPrimitive?.intOrNull ?: 0 else -1

            // Handled on the IO dispatcher without blocking the caller.
            CoroutineScope(Dispatchers.IO).launch {
                handlePuzzleClear(puzzleTime, puzzleType)
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: onPuzzleClear",
                e,
            )
        }
    }

    fun onSessionPause() {
        // Ignored until initialization.
        if (!isInitialized) return

        try {
            // The pause time is updated before sessionData is read, so the stored copy includes
            // it.
            AdmonMediation.instance.applicationData.updateSessionPauseTime()

            // Once app pauses, the current session is done, if its an actual session then save it in storage
            val sessionData = AdmonMediation.instance.applicationData.sessionData

            // Sessions that never started are not stored. A later pause overwrites the stored copy
            // until checkAndUpdatePendingSessionData replays and removes it.
            if (sessionData.appStartTime > 0L) {
                this.settings!!.putString(
                    "SESSION_LEVEL_DATA_STORE",
                    Json.encodeToString(SessionData.serializer(), sessionData),
                )
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: onSessionPause",
                e,
            )
        }
    }

    fun onSessionStart(isSoftLaunch: Boolean) {
        // Ignored until initialization.
        if (!isInitialized) return
        CoroutineScope(Dispatchers.IO).launch {
            // In the same coroutine, the previous session is stored before the new one starts, so
            // the pending one is not replaced first.
            checkAndUpdatePendingSessionData()
            AdmonMediation.instance.applicationData.startNewSession(isSoftLaunch)
        }
    }

    fun onWalletBalanceUpdate(newBalance: Long) {
        // Ignored until initialization; the update runs synchronously on the caller's thread and
        // failures are only logged.
        if (!isInitialized) return

        try {
            historicClientModel!!.onWalletBalanceUpdate(newBalance)
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: onWalletBalanceUpdate",
                e,
            )
        }
    }

    fun resetCrashesDataForUser() {
        // Ignored until initialization; runs synchronously and failures are only logged.
        if (!isInitialized) return

        try {
            historicClientModel!!.resetCrashesDataForUser()
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: resetCrashesDataForUser",
                e,
            )
        }
    }

    fun updateCrashesData(
        crashTime: Int,
        crashCount: Int,
    ) {
        // Ignored until initialization; both values are passed to the model unchanged on the
        // caller's thread.
        if (!isInitialized) return

        try {
            historicClientModel!!.updateCrashesData(crashTime, crashCount)
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: updateCrashesData",
                e,
            )
        }
    }

    fun updateUserPurchase(
        purchaseAmt: Double,
        isSubscription: Boolean,
        isNoAdsBuyer: Boolean,
    ) {
        // Ignored until initialization; the purchase is recorded synchronously through named
        // arguments, and failures are only logged.
        if (!isInitialized) return

        try {
            historicClientModel!!.updateUserPurchase(
                purchaseAmt = purchaseAmt,
                isSubscription = isSubscription,
                isNoAdsBuyer = isNoAdsBuyer,
            )
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: updateUserPurchase",
                e,
            )
        }
    }
}
