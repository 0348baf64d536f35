/*
 * Groups the parsed progressbar, countdown, skip, mute and playback settings, each read from its
 * own JSON key.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Features(
    @SerializedName("progressbar") val progressBar: ProgressBar,
    @SerializedName("countdown") val countdown: Countdown,
    @SerializedName("skip") val skip: Skip,
    @SerializedName("mute") val mute: Mute,
    @SerializedName("playback") val playback: Playback
)
