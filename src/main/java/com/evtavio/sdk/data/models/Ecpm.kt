/*
 * Gson-mapped ECPM with an integer value, unlike the Float used in the callback ECPM types.
 */
package com.evtavio.sdk.data.models

import com.google.gson.annotations.SerializedName

data class Ecpm(
    @SerializedName("value") val value: Int,
    @SerializedName("currency") val currency: String
)
