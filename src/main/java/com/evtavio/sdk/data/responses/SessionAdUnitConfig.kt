/*
 * Gson model of one ad unit's session settings, pairing its id with availability and caching flags
 * and an Ecpm object.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.models.Ecpm
import com.google.gson.annotations.SerializedName

/**
 * Equality and hashing come from the data class and compare all four properties.
 */
data class SessionAdUnitConfig(
    @SerializedName("id")
    val id: String,
    @SerializedName("available")
    val available: Boolean,
    @SerializedName("caching_enabled")
    val cachingEnabled: Boolean,
    @SerializedName("ecpm")
    val ecpm: Ecpm
)
