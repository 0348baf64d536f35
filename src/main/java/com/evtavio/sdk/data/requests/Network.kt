/*
 * Pairs an optional bandwidth value with an optional carrier string, and either one may be null.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Network(
    @SerializedName("bandwidth") val bandwidth: Bandwidth?,
    @SerializedName("carrier") val carrier: String?
)
