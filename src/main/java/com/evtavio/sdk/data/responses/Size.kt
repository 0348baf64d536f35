/*
 * Gson-mapped pair of integer width and height read from JSON.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Size(
    @SerializedName("width") val width: Int,
    @SerializedName("height") val height: Int,
)
