/*
 * Groups a user's historic average with average ceiling and floor percentile CPM values.
 */
package `in`.mellavo.admon.multiMediation.adTypeModels

data class RevenuePercentileData(
    val userHistoricAvg: Double,
    val avgCeilPercentileCpm: Double,
    val avgFloorPercentileCpm: Double
)
