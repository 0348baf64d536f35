/*
 * Holds a single integer duration read from the duration JSON key.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class FrequencyCapConfig(
    @SerializedName("duration") val duration: Int
)
