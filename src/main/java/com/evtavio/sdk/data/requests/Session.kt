/*
 * Pairs a reassignable session id with the FrequencyCount that is sent under the key
 * frequency_cap.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Session(
    @SerializedName("id") var id: String,
    @SerializedName("frequency_cap") val frequencyCap: FrequencyCount
)
