/*
 * Holds vendor and resource strings plus a parameters string that is nullable.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class OMVerification(
    @SerializedName("vendor") val vendor: String,
    @SerializedName("resource") val resource: String,
    @SerializedName("parameters") val parameters: String?
)
