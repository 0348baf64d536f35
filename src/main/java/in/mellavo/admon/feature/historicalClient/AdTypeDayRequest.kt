/*
 * Serializable map from integer keys to AdInfo counters that can be updated in place.
 */
package `in`.mellavo.admon.feature.historicalClient

import kotlinx.serialization.Serializable

@Serializable
data class AdTypeDayRequest(
    val dayDataMap: MutableMap<Int, AdInfo>,
)
