/*
 * Holds four settings as a request payload for Gson: three boolean flags and a tracking
 * preference, each under its snake_case JSON key.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Settings(
    @SerializedName("background_mode")
    val backgroundMode: Boolean,
    @SerializedName("send_geo_location")
    val sendGeoLocation: Boolean,
    @SerializedName("send_consent_strings")
    val sendConsentStrings: Boolean,
    @SerializedName("tracking_preference")
    val trackingPreference: TrackingPreference,
)
