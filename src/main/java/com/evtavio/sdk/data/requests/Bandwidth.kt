package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/** Network connection type sent with the device. */
enum class Bandwidth {
    @SerializedName("wifi") WIFI,
    @SerializedName("3g") _3G,
    @SerializedName("4g") _4G,
    @SerializedName("5g") _5G
}
