/*
 * Identifies the SDK by its SdkName and version string and carries its Settings, and all three
 * values are required and non-null.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Sdk(
    @SerializedName("name") val name: SdkName,
    @SerializedName("version") val version: String,
    @SerializedName("settings") val settings: Settings
)
