/*
 * Serializable record of one ad impression; timeStamp, clicks and multiplier are mutable, and a
 * missing multiplier decodes as 1.0.
 */
package `in`.mellavo.admon.feature.historicalClient

import kotlinx.serialization.Serializable

@Serializable
data class ImpressionData (
    val adType: Long,
    val gamePlacement: Long,
    val mediationSource: Long,
    val revenue: Double,
    var timeStamp: Long,
    var clicks:Long,
    val adUnitName: String,
    var multiplier: Double =1.0
)
