/*
 * SDK descriptor for ad requests, nesting name, version and AdRequestSettings under explicit Gson
 * keys.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class AdRequestSdk(
    @SerializedName("name")
    val name: SdkName,
    @SerializedName("version")
    val version: String,
    @SerializedName("settings")
    val settings: AdRequestSettings
)
