/*
 * Holds a list of strings for each audio playback event, from attempt start through the quartiles
 * to complete, plus user actions such as pause, skip and mute.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

/**
 * Gson sets these fields reflectively, so a key missing from the JSON can leave a list null
 * despite its non-null type.
 */
data class AudioTrackingEvents(
    @SerializedName("attempt_start") val attemptStart: List<String>,
    @SerializedName("impression") val impression: List<String>,
    @SerializedName("start") val start: List<String>,
    @SerializedName("first_quartile") val firstQuartile: List<String>,
    @SerializedName("midpoint") val midpoint: List<String>,
    @SerializedName("third_quartile") val thirdQuartile: List<String>,
    @SerializedName("complete") val complete: List<String>,
    @SerializedName("pause") val pause: List<String>,
    @SerializedName("resume") val resume: List<String>,
    @SerializedName("cancel") val cancel: List<String>,
    @SerializedName("skip") val skip: List<String>,
    @SerializedName("stop") val stop: List<String>,
    @SerializedName("mute") val mute: List<String>,
    @SerializedName("unmute") val unmute: List<String>,
)
