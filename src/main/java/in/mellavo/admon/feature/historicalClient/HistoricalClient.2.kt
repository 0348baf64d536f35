package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.util.Logger
import kotlinx.serialization.json.Json
import app.storage.KeyValueStorage

class HistoricalClient {

    private var isInitialized = false
    private var historicClientModel: HistoricClientModel? = null

    private var settings: KeyValueStorage? = null

    // Replays a full screen impression that was stored while the client was not yet initialized.
    private suspend fun checkAndUpdatePendingImpression() {
        // Until initialized, the stored entry is left untouched for a later call.
        if (!isInitialized) return
        try {
            val storedImpression = settings!!.getStringOrNull("FULL_SCREEN_IMPRESSION_DATA_STORE")
            if (storedImpression != null) {
                // Removal happens before decoding, so a payload that fails to decode is dropped
                // rather than retried on every later call.
                settings!!.remove("FULL_SCREEN_IMPRESSION_DATA_STORE")
                val impressionData = Json.decodeFromString<ImpressionData>(storedImpression)
                historicClientModel!!.updateForAdImpression(impressionData)
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: checkAndUpdatePendingImpression", e)
        }
    }

    // Stores session data that was kept while the client was not yet initialized.
    private suspend fun checkAndUpdatePendingSessionData() {
        if (!isInitialized) return
        try {
            val storedSession = settings!!.getStringOrNull("SESSION_LEVEL_DATA_STORE")
            if (storedSession != null) {
                settings!!.remove("SESSION_LEVEL_DATA_STORE")
                val sessionData = Json.decodeFromString<SessionData>(storedSession)
                // Sessions with an appStartTime of zero or less are not inserted, and they are
                // already deleted from storage.
                if (sessionData.appStartTime > 0L) {
                    historicClientModel!!.insertSessionData(sessionData)
                }
            }
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: checkAndUpdatePendingSessionData", e)
        }
    }

    private suspend fun getAdRevenueLastNDays(
        startTimeStamp: Long, endTimeStamp: Long
    ): Double {
        if (!isInitialized) return 0.0
        // A missing revenue_sum gives 0.0. A non-numeric string throws and is caught, so it also
        // returns 0.0.
        return try {
            val aggregateData = historicClientModel!!.getAggregatedDataLastNDays(
                -1L, -1L, -1L, startTimeStamp, endTimeStamp
            ) as Map<String, Any>
            (aggregateData["revenue_sum"] as String?)?.toDouble() ?: 0.0
        } catch (e: Exception) {
            Logger.e("Feature:", "HistoricalClient: getAdRevenueLastNDays", e)
            0.0
        }

    }
}
