/*
 * Gson model for the ad unit block of an ads response, where the placement and banner size values
 * are read into enum types.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.enums.Placement
import com.google.gson.annotations.SerializedName

data class AdResponseAdUnit(
    @SerializedName("id")
    val id: String,
    @SerializedName("placement")
    val placement: Placement,
    @SerializedName("banner_size")
    val bannerSize: BannerSize,
)
