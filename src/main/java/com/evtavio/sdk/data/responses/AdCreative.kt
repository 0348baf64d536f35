/*
 * Describes an audio creative read by Gson: its URL, MIME type, Long duration and audio tracking
 * events, plus an optional companion banner that defaults to null.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class AdCreative(
    @SerializedName("url")
    val url: String,
    @SerializedName("mime_type")
    val mimeType: String,
    @SerializedName("duration")
    val duration: Long,
    @SerializedName("tracking_events")
    val trackingEvents: AudioTrackingEvents,
    @SerializedName("companion_banner")
    val companionBanner: AdCompanionBanner? = null,
)
