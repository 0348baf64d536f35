/*
 * Top-level ad request body; regs and developerData are nullable, and only developerData gets a
 * renamed JSON key.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class EvtavioAdRequest(
    val session: Session,
    val app: App,
    val device: Device,
    val impression: Impression,
    val sdk: AdRequestSdk,
    val regs: Regs?,
    @SerializedName("developer_data")
    val developerData: DeveloperData?
)
