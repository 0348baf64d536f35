/*
 * App identity for requests; packageName is required, while bundle_id and version may be null.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class App(
    @SerializedName("bundle_id")
    val bundleId: String?,
    @SerializedName("package_name")
    val packageName: String,
    @SerializedName("version")
    val version: String?
)
