/*
 * Gson-mapped tracking event holding a name and its URI, both empty by default.
 */
package io.oblatec.internal.verification

import com.google.gson.annotations.SerializedName

internal data class TrackingEvent(
    @SerializedName("name")
    val name: String = "",

    @SerializedName("uri")
    val uri: String = ""
)
