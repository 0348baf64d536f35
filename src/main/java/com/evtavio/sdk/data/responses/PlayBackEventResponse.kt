package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * Response to a playback event report.
 */
internal data class PlayBackEventResponse(
    @SerializedName("message")
    val message: String
)
