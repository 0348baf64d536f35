/*
 * Records one puzzle clear in a per-day row keyed by midnight epoch and clear type. It inserts the
 * row on the first clear of that day and type, and otherwise passes the same values to
 * incrementData. When automation is running, it then logs every row returned by get(1).
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.prebid.PrebidUtils
import `in`.mellavo.admon.util.Logger

fun HistoricClientModel.storePuzzleClearData(midNightEpoch: Long, clearData: PuzzleClearData) {
   // The lookup must come first, because it decides between insert and incrementData.
   var existingData =  database.aggregatedGameDataQueries.getData(midNightEpoch,clearData.puzzleClearType).executeAsOneOrNull()
    if (existingData == null) {
        database.aggregatedGameDataQueries.insert(
            midNightEpoch,
            clearData.puzzleClearType,
            1,
            clearData.puzzleClearTime,
            0
        )
    } else {
        // The key columns come last here, after the same 1, clear time and 0 that insert receives.
        database.aggregatedGameDataQueries.incrementData(
            1,
            clearData.puzzleClearTime,
            0,
            midNightEpoch,
            clearData.puzzleClearType
        )
    }
    if (AdmonMediation.getInstance().isAutomationRunning()) {
        val puzzleClearData =
            database.aggregatedGameDataQueries.get(1)
                .executeAsList()

        PrebidUtils.logDebugList(
            "HistoricalClient: update puzzle data: ",
            puzzleClearData,
            Logger,
            "Feature:"
        )
    }
}
