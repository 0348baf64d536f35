/*
 * Holds the two string lists Gson reads from the JSON keys impression and click.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class BannerTrackingEvents(
    @SerializedName("impression") val impression: List<String>,
    @SerializedName("click") val click: List<String>
)
