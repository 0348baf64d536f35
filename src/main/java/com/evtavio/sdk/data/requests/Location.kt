/*
 * A geographic point that Gson serializes as "lat" and "lon".
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lon") val lon: Double
)
