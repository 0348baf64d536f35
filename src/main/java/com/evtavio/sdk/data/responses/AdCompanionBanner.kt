/*
 * Describes a companion banner read by Gson: markup, URL, clickthrough URL and MIME type may be
 * null, while size and tracking events are declared non-null.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class AdCompanionBanner(
    @SerializedName("markup")
    val markup: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("clickthrough_url")
    val clickthroughUrl: String?,
    @SerializedName("mime_type")
    val mimeType: String?,
    @SerializedName("size")
    val size: Size,
    @SerializedName("tracking_events")
    val trackingEvents: BannerTrackingEvents
)
