/*
 * Holds one day's revenue sum, impression count and clicks, keyed by ad type, placement, source
 * and unit.
 */
package analytics2

data class AggregatedImpressionData(
    val midNightTimeStamp: Long,
    val adType: Long,
    val gamePlacement: Long,
    val mediationSource: Long,
    val adUnitName: String,
    val revenueSum: Double,
    val countOfImpressions: Long,
    val clicks: Long
)
