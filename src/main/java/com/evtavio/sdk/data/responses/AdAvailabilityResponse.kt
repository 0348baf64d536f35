/*
 * Gson maps JSON "fill" onto adsAvailable, plus geo and a nested estimation; all three fields are
 * mutable vars.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class AdAvailabilityResponse(
    @SerializedName("fill")
    var adsAvailable: Boolean,
    @SerializedName("geo")
    var geo: String,
    @SerializedName("estimation")
    var estimation: Estimation
)
