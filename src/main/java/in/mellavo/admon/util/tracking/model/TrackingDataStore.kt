/*
 * Serializable tracking state of two mutable lists and four numbers; each defaults to empty or
 * zero, so decoding accepts input missing any field.
 */
package `in`.mellavo.admon.util.tracking.model

import kotlinx.serialization.Serializable

@Serializable
data class TrackingDataStore(
    val pendingTracking: MutableList<TrackingMetadata> = arrayListOf(),
    val lastSync: Long = 0,
    val localLastSync: Long = 0,
    val trackingIndex: Int = 0,
    val lastNTracking: MutableList<TrackingEvent> = arrayListOf(),
    val lastNTrackingCount: Int = 0
)
