/*
 * Module-internal serializable map from string keys to AdInfo counters that can be updated in
 * place.
 */
package `in`.mellavo.admon.feature.historicalClient

import kotlinx.serialization.Serializable

@Serializable
internal data class AdUnitDayData(
    val dayDataMap: MutableMap<String, AdInfo>,
)
