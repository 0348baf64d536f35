/*
 * Gson model of the playback settings, holding a single volume threshold as a Float.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Playback(
    @SerializedName("volume_threshold")
    val volumeThreshold: Float
)
