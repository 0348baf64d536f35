package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.util.Logger
import kotlinx.coroutines.sync.Mutex
import revenue.RevenueCacheEntry
import app.storage.KeyValueStorage

public class HistoricalClient {
    private var fullScreenImpressionData: ImpressionData? = null
    private var historicClientModel: HistoricClientModel? = null
    private var isInitialized = false
    private var lastInsertedImpressionTimestamp = 0L
    private var settings: KeyValueStorage? = null
    private var placementImpsCurrSession: MutableMap<Int, Int> = LinkedHashMap()
    private val revenueCacheMap: MutableMap<RevenueCacheKey, RevenueCacheEntry> = LinkedHashMap()
    private val impressionLock = Mutex()

    // One-time move of the historic data kept by the Flutter app; the status key marks it done.
    private suspend fun checkAndMigrateFlutterData() {
        try {
            val migrationStatus = settings!!.getStringOrNull("FLUTTER_MIGRATION_STATUS_v2")
            // Only the exact stored value "1" skips the move; a missing key or any other value
            // runs it again.
            if (migrationStatus != null && migrationStatus == "1") return

            Logger.d("Feature:", "HistoricalClient: Starting Migration.")
            // Existing historic data is cleared first, so imported records are not added on top of
            // it.
            historicClientModel!!.resetHistoricData()
            // The done flag is written before any Flutter data is read, so an exception later in
            // this block is not retried on a later call.
            settings!!.putString("FLUTTER_MIGRATION_STATUS_v2", "1")
            val migration = HistoricClientMigration()
            migration.readFlutterJson()

            // Each source is paired with the format code its name suggests; audio has
            // per-impression data only.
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

            historicClientModel!!.migrateImpsData(migration.bannerCPMs, 2L)
            historicClientModel!!.migrateImpsData(migration.interstitialCPMs, 1L)
            historicClientModel!!.migrateImpsData(migration.rewardedVideoCPMs, 3L)
            historicClientModel!!.migrateImpsData(migration.appOpenCPMs, 4L)
            historicClientModel!!.migrateImpsData(migration.audioCPMs, 6L)

            historicClientModel!!.migrateAggregatedPuzzleData(migration)
            historicClientModel!!.migratePuzzleData(migration)
            historicClientModel!!.migrateCrashesData(migration.crashesPerDauData)

            // Saving is reached only when every step above succeeded.
            historicClientModel!!.saveData()
            Logger.d("Feature:", "HistoricalClient: Historic Data migration complete")
        } catch (e: Exception) {
            // Any exception, including a null settings or model, is logged and swallowed here.
            Logger.e("Feature:", "HistoricalClient: checkAndMigrateFlutterData", e)
        }
    }
}
