/*
 * Gson model of the regs block: two regulatory Boolean flags read from JSON.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class ResponseRegs(
    @SerializedName("gdpr_applies")
    val gdprApplies: Boolean,
    @SerializedName("coppa_applies")
    val coppaApplies: Boolean
)
