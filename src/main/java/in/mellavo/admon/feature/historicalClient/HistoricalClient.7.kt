/*
 * Collects ad, session, puzzle, purchase, crash and wallet events from the host app and forwards
 * them to a HistoricClientModel, ignoring every call until setInitialized(true) has been made.
 * Impressions are handled on IO coroutines serialized by a mutex, which gives them strictly
 * increasing timestamps, counts them per placement for the session, and routes them by ad type
 * either to the model or to a full-screen record persisted in settings. Session data crosses app
 * restarts through the SESSION_LEVEL_DATA_STORE key: onSessionPause writes it, and the next
 * onSessionStart folds it into the model and removes it before a new session begins. Most entry
 * points catch and log exceptions instead of propagating them.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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

class HistoricalClient {

    /**
     * Every handler dereferences this with !! once the flag is set, so it must be non-null
     * whenever isInitialized is true.
     */
    private var historicClientModel: HistoricClientModel? = null

    /**
     * Checked first by each public entry point; while false, calls return at once and
     * getRevenueLatestNImps returns an empty list.
     */
    private var isInitialized: Boolean = false

    /**
     * Last timestamp given to an impression, read and written only while impressionLock is held;
     * starting at 0 lets the first impression take the current clock reading.
     */
    private var lastInsertedImpressionTimestamp: Long = 0L

    /**
     * With the -1 defaults, a key built from the ad type alone has its placement and mediation
     * source both set to -1.
     */
    data class RevenueCacheKey(
        val adType: Int,
        val gamePlacement: Int = -1,
        val mediationSource: Int = -1,
    )

    /**
     * Number of impressions per game placement in the current session.
     */
    private var placementImpsCurrSession: MutableMap<Int, Int> = mutableMapOf()

    // ========== IMPRESSION TRACKING ==========

    var fullScreenImpressionData: ImpressionData? = null

    /**
     * Holds the two persisted JSON records; onSessionPause and full-screen impressions dereference
     * it with !!, while the pending-session check simply skips when it is null.
     */
    var settings: KeyValueStorage? = null

    /**
     * Serializes the impression coroutines so the timestamp step, the placement counter and the
     * model updates of concurrent launches never interleave.
     */
    private val impressionLock = Mutex()

    /**
     * If the key holds a string, it is parsed leniently into SessionData and passed to
     * incrementNPlaySession. The key is removed afterwards so the session is counted once; if
     * parsing throws, removal never runs and the key stays.
     */
    private suspend fun checkAndUpdatePendingSessionData() {
        val sessionData = settings?.getOptionalString("SESSION_LEVEL_DATA_STORE")
        if (sessionData != null) {
            val json = Json
            val sessionDataObj = fromLenientString(
                SessionData.serializer(),
                json,
                sessionData,
            )
            historicClientModel?.incrementNPlaySession(sessionDataObj)
            settings?.remove("SESSION_LEVEL_DATA_STORE")
        }
    }

    fun onAppPause() {
        if (!isInitialized) return

        try {
            // Saving runs on the default executor so the caller is not blocked; the catch only
            // covers errors raised while scheduling.
            ExecutorUtil.launchDefault {
                historicClientModel!!.saveData()
            }
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "HistoricalClient: onAppPause",
                e,
            )
        }
    }

    fun onFullScreenAdDisplayed() {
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

        // Runs on the caller's thread before the coroutine is launched, so it sees the impression
        // ahead of the model update.
        updateRevenueCacheInternal(adType, gamePlacement, mediationSource, revenue)

        try {
            CoroutineScope(Dispatchers.IO).launch {
                impressionLock.withLock {
                    // Keep persisted impression timestamps strictly increasing.
                    val now = MediationUtil.getCurrentTimestamp()
                    // Example: if the last value is 1000 and now is also 1000, insertTs becomes
                    // 1001; a call reading 1001 then gets 1002, and one reading 1005 gets 1005.
                    val insertTs =
                        if (now > lastInsertedImpressionTimestamp) now else lastInsertedImpressionTimestamp + 1L
                    lastInsertedImpressionTimestamp = insertTs

                    val impressionData = ImpressionData(
                        adType = adType,
                        placement = gamePlacement,
                        mediationSource = mediationSource,
                        revenue = revenue,
                        timeStamp = insertTs,
                        endIndex =
                            0L,
                        adUnitName = adUnitName,
                        multiplierValue = multiplierValue,
                    )

                    // A placement with no entry counts as 0, so the first impression on placement
                    // 3 stores 1.
                    placementImpsCurrSession[gamePlacement] =
                        (placementImpsCurrSession[gamePlacement] ?: 0) + 1

                    // Type 2 goes to updateForAdImpression, type 6 goes to
                    // updateImpressionLevelData, and any other value becomes the latest
                    // full-screen impression.
                    when (adType) {
                        2 -> {
                            historicClientModel!!.updateForAdImpression(
                                impressionData,
                            )
                        }
                        6 -> {
                            historicClientModel!!.updateImpressionLevelData(
                                impressionData,
                            )
                        }
                        else -> {
                            fullScreenImpressionData = impressionData

                            // Placement 1 additionally calls updateInterstitialSeenOnPuzzleClear
                            // before the record is persisted.
                            if (gamePlacement == 1) {
                                // from puzzle finish currently
                                historicClientModel!!.updateInterstitialSeenOnPuzzleClear()
                            }
                            // Overwrites the previous record, so storage only ever keeps the most
                            // recent full-screen impression.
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
            Logger.e(
                "Feature:",
                "HistoricalClient: onImpressionReceived",
                e,
            )
        }
    }

    fun onPuzzleClear(data: JsonObject) {
        if (!isInitialized) return

        try {
            // The puzzle number is set synchronously on the caller's thread; a missing or
            // non-integer puzzleNum becomes 0.
            historicClientModel!!.setPuzzleNumber(
                data["puzzleNum"]?.jsonPrimitive?.intOrNull ?: 0,
            )

            val puzzleType = data["puzzleType"]?.jsonPrimitive?.contentOrNull ?: ""

            // Three cases: key absent gives -1; present but null or not an integer gives 0;
            // {"puzzleTime": 42} gives 42. A non-primitive value makes jsonPrimitive throw, and
            // the exception is logged.
            val puzzleTime =
                if (data.containsKey("puzzleTime")) data["puzzleTime"]?.jsonPrimitive?.intOrNull ?: 0 else -1

            // Handled on the IO dispatcher without blocking the caller.
            CoroutineScope(Dispatchers.IO).launch {
                // Passes this client along with the parsed values, so runPuzzleClear can reach the
                // shared state.
                runPuzzleClear(puzzleTime, puzzleType, this@HistoricalClient)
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
        if (!isInitialized) return

        try {
            // Called before sessionData is read, so any change it makes to that object is included
            // in the stored JSON.
            AdmonMediation.instance.applicationData.updateSessionPauseTime()

            // Once app pauses, the current session is done, if its an actual session then save it in storage
            val sessionData = AdmonMediation.instance.applicationData.sessionData

            // A session with no recorded start time is not stored; a stored one is consumed by the
            // next onSessionStart.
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
        if (!isInitialized) return
        CoroutineScope(Dispatchers.IO).launch {
            // The previous session is folded into the model before startNewSession runs; this path
            // has no try/catch.
            checkAndUpdatePendingSessionData()
            AdmonMediation.instance.applicationData.startNewSession(isSoftLaunch)
        }
    }

    fun onWalletBalanceUpdate(newBalance: Long) {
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

    /**
     * Passing false turns every handler back into a no-op.
     */
    fun setInitialized(isInitialized: Boolean) {
        this.isInitialized = isInitialized
    }

    fun updateCrashesData(
        crashTime: Int,
        crashCount: Int,
    ) {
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

    /**
     * Suspends, so it must be called from a coroutine; count limits how many of the latest
     * revenues are returned.
     */
    suspend fun getRevenueLatestNImps(
        adType: Int,
        count: Int,
    ): List<Double> {
        if (!isInitialized) return arrayListOf()

        // -1L for both time bounds: no time window restriction
        return historicClientModel!!.getRevenueLatestNImps(adType, -1L, -1L, count)
    }

}
