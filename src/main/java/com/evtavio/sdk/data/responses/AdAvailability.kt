/*
 * Nullable ad fill, CPM, geo and revenue fields, each with a default value.
 */
package com.evtavio.sdk.data.responses

data class AdAvailability(
    val adsAvailable: Boolean? = false,
    val estimatedCpm: Float? = 0.0f,
    val geo: String? = "UNKNOWN",
    val estimatedRevenue: Float? = 0.0f
)
