/*
 * Gson-mapped description of one verification entry: vendor, its parameters string and the script
 * resource, all empty by default.
 */
package io.oblatec.internal.verification

import com.google.gson.annotations.SerializedName

internal data class AdVerification(
    @SerializedName("javascript_resource")
    val javascriptResource: JavascriptResource = JavascriptResource(),

    @SerializedName("vendor")
    val vendor: String = "",

    @SerializedName("verification_parameters")
    val verificationParameters: String = "",
)
