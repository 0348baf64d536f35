/*
 * Holds five label strings read from JSON, covering the volume and unmute notices and the volume,
 * close and report button texts.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Labels(
    @SerializedName("raise_volume_notice") val raiseVolumeNotice: String,
    @SerializedName("unmute_notice") val unmuteNotice: String,
    @SerializedName("raise_volume_button") val raiseVolumeButton: String,
    @SerializedName("close_ad_button") val closeAdButton: String,
    @SerializedName("report_ad_button") val reportAdButton: String
)
