/*
 * Identifies the platform by a PlatformName value and a required version string.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Platform(
    @SerializedName("name") val name: PlatformName,
    @SerializedName("version") val version: String
)
