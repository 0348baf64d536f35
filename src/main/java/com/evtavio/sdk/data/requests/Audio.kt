/*
 * Device audio state; silent may be null, volume is a Float, headphonesConnected is required.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Audio(
    @SerializedName("silent")
    val silent: Boolean?,
    @SerializedName("volume")
    val volume: Float,
    @SerializedName("headphones_connected")
    val headphonesConnected: Boolean
)
