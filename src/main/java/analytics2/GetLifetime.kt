/*
 * Holds three nullable totals: revenue sum, impression count and clicks.
 */
package analytics2

data class GetLifetime(
   val revenueSum: Double?,
   val countOfImpressions: Long?,
   val clicks: Long?
)
