/*
 * Copies each migrated puzzle entry into the aggregated game table at its key converted to
 * milliseconds, with an empty string and a trailing 0.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.util.MediationUtil
import kotlin.coroutines.cancellation.CancellationException

@Throws(CancellationException::class)
internal suspend fun HistoricClientModel.migrateAggregatedPuzzleData(migrationData: HistoricClientMigration) {
    for (key in migrationData.timeToPuzzleClearNCount.keys) {
        val puzzleClick = migrationData.timeToPuzzleClearNCount[key]?.first?.toLong()
        val puzzleSolve = migrationData.timeToPuzzleClearNCount[key]?.second?.toLong()
        if(puzzleClick!= null && puzzleSolve != null){
            // The solve count is passed before the click count, the reverse of the pair order;
            // entries with a null element are skipped.
            database.aggregatedGameDataQueries.insert(
                MediationUtil.convertToMilliSeconds(key),
                "",
                puzzleSolve,
                puzzleClick,
                0
            )
        }

    }
}
