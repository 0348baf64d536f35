/*
 * Wraps the clear time and puzzle type, with a false flag, in PuzzleClearData and upserts it
 * through the model.
 */
package `in`.mellavo.admon.feature.historicalClient

suspend fun HistoricalClient.handlePuzzleClear(
   clearTime: Int ,
   puzzleType: String
) {
    val puzzleClearData = PuzzleClearData(
        puzzleType,clearTime.toLong(),false
    )
    historicClientModel!!.upsertPuzzleClearData(puzzleClearData)
}
