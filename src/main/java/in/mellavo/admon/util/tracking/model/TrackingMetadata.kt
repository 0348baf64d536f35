/*
 * Serializable pairing of a tracking event with an integer track identifier.
 */
package `in`.mellavo.admon.util.tracking.model

import kotlinx.serialization.Serializable

@Serializable
data class TrackingMetadata(
    val trackingEvent : TrackingEvent,
    val trackId :Int
)
