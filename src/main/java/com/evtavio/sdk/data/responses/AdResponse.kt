/*
 * Holds one ad from an ads list as Gson parses it, with each JSON key mapped by its annotation
 * onto a field or a nested model object.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.models.Ecpm
import com.google.gson.annotations.SerializedName

data class AdResponse(
    @SerializedName("id") val id: String,
    @SerializedName("ecpm") val ecpm: Ecpm,
    @SerializedName("creative") val creative: AdCreative,
    @SerializedName("verification") val verification: Verification,
    @SerializedName("tracking_events") val trackingEvents: TrackingEvents,
    @SerializedName("features") val features: Features
)
