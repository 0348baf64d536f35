/*
 * Wraps a mutable map from integer keys to AdInfo entries for kotlinx serialization.
 */
package `in`.mellavo.admon.feature.historicalClient

import kotlinx.serialization.Serializable

/**
 * Serializing this class requires AdInfo to be serializable as well.
 */
@Serializable
data class GameRequestDayData(val dayDataMap: MutableMap<Int, AdInfo>)
