/*
 * Gson model of the session endpoints, held as plain strings with no URL parsing or validation at
 * this layer.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class SessionEndpoints(
    @SerializedName("ad_tracking_enabled")
    val adTrackingEnabled: String,
    @SerializedName("ad_tracking_disabled")
    val adTrackingDisabled: String,
    @SerializedName("error")
    val error: String,
    @SerializedName("ad_report")
    val adReport: String
)
