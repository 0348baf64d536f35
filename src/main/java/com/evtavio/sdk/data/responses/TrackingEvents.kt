/*
 * Gson-mapped list of strings read from the JSON "acknowledged" field.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class TrackingEvents(
    @SerializedName("acknowledged") val acknowledged: List<String>,
)
