/*
 * Holds one day's puzzle count, clear time and wallet balance per puzzle type.
 */
package analytics2

data class AggregatedGameData(
    val midNightTimeStamp: Long,
    val puzzleType: String,
    val puzzleCount: Long,
    val puzzleClearTime: Long,
    val walletBalance: Long
)
