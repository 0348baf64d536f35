/*
 * Session read by Gson, holding an id and a nested configuration object.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class EvtaVioSession(
    @SerializedName("id")
    val id: String,
    @SerializedName("configuration")
    val configuration: SessionConfiguration,
)
