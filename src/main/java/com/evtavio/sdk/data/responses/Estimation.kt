/*
 * Holds optional revenue, cpm and currency values; each stays null when its JSON key is missing.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Estimation (

    @SerializedName("revenue")
    var estimatedRevenue: Float? = null,

    @SerializedName("cpm")
    var estimatedCpm: Float? = null,

    @SerializedName("currency")
    var currency: String? = null
)
