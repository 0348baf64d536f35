/*
 * Bundles one impression's ad identifiers, revenue, timestamp and multiplier.
 */
package analytics2

data class ImpressionLevelData(
    val adType: Long,
    val gamePlacement: Long,
    val mediationSource: Long,
    val revenue: Double,
    val timeStamp: Long,
    val multiplier: Double
)
