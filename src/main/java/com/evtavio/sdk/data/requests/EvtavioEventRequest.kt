/*
 * Internal, mutable event payload; Gson writes session, type and device under explicitly named
 * keys.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

internal data class EvtavioEventRequest(

    @SerializedName("session") var session: Session,

    @SerializedName("type") var type: String,

    @SerializedName("device") var device: EventDevice
)
