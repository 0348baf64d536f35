/*
 * Holds one ad unit's daily request, load and failed-load counts.
 */
package analytics2

data class AdUnitData(
    val adUnitName: String,
    val midNightTimeStamp: Long,
    val requestCount: Long,
    val loadCount: Long,
    val loadFailCount: Long
)
