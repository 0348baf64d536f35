/*
 * Holds a mutable silent flag and volume level, which Gson writes under the keys silent and
 * volume.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class EventDevice(
    @SerializedName("silent") var silent: Boolean,
    @SerializedName("volume") var volume: Float
)
