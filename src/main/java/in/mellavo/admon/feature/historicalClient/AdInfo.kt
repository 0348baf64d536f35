/*
 * Serializable holder of a mutable request counter, which defaults to zero when it is absent.
 */
package `in`.mellavo.admon.feature.historicalClient

import kotlinx.serialization.Serializable

@Serializable
data class AdInfo(
    var requestCount: Int = 0
)
