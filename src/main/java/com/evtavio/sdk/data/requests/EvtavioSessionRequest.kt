package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * Model for the Session Request
 */
data class EvtavioSessionRequest(
    @SerializedName("app")
    val app: App,
    @SerializedName("device")
    val device: Device,
    @SerializedName("sdk")
    val sdk: Sdk,
    @SerializedName("regs")
    val regs: Regs?
)
