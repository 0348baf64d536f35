/*
 * Serializable record of an error message plus optional waterfall details, all kept as strings.
 */
package `in`.mellavo.admon.mediation.max

import kotlinx.serialization.Serializable

@Serializable
data class MaxErrorInfo(
    val errorMessage: String,
    val waterfallName: String?,
    val waterfallTestName: String?,
    val waterfallLatency: String?,
    val waterfallNetworkInfo: String?
)
