/*
 * Pairs an optional primary language with a non-null list of secondary languages, which may be
 * empty.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Languages(
    @SerializedName("primary") val primary: String?,
    @SerializedName("secondary") val secondary: List<String>
)
