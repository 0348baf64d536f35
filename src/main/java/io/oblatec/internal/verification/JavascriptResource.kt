/*
 * Gson-mapped script reference pairing an API framework name with its URI, both empty by default.
 */
package io.oblatec.internal.verification

import com.google.gson.annotations.SerializedName

internal data class JavascriptResource(

    @SerializedName("api_framework")
    val apiFramework: String = "",

    @SerializedName("uri")
    val uri: String = "",
)
