/*
 * Module-internal serializable record pairing a fixed timestamp with a crash count that can
 * change.
 */
package `in`.mellavo.admon.feature.historicalClient

import kotlinx.serialization.Serializable

@Serializable
internal data class CrashesData(
    val midNightTimeStamp: Long,
    var crashesCount:Int
)
