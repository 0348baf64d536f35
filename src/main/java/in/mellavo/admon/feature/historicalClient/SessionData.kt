/*
 * Serializable session record: fixed start time, mutable pause and ad times defaulting to zero,
 * and a soft-launch flag.
 */
package `in`.mellavo.admon.feature.historicalClient

import kotlinx.serialization.Serializable

@Serializable
internal data class SessionData(
    val appStartTime: Long,
    var appPauseTime: Long = 0L,
    var timeSpentOnAds: Long = 0L,
    val softLaunch: Boolean = false
)
