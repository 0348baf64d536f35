/*
 * Ad unit payload; Gson writes id as-is and frequencyCap as frequency_cap.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class AdRequestAdUnit(
    val id: String,
    @SerializedName("frequency_cap")
    val frequencyCap: FrequencyCount
)
