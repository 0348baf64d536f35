/*
 * A device id with its kind, serialized by Gson as "host" and "id".
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class ThirdPartyDeviceID(
    @SerializedName("host") val host: ThirdPartyDeviceIDType,
    @SerializedName("id") val id: String
)
