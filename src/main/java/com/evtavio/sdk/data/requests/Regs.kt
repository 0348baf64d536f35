/*
 * Collects privacy regulation signals, including GDPR and COPPA flags and GPP, TC and US privacy
 * strings; every field is nullable, so an unknown flag stays null instead of being read as false.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Regs(
    @SerializedName("gdpr_applies") val gdprApplies: Boolean?,
    @SerializedName("coppa_applies") val coppaApplies: Boolean?,
    @SerializedName("gpp") val gpp: String?,
    @SerializedName("gpp_sid") val gppSid: String?,
    @SerializedName("tc") val tc: String?,
    @SerializedName("us_privacy") val usPrivacy: String?
)
