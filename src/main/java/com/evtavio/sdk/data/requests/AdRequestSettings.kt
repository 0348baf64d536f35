/*
 * Ad request settings; Gson serializes backgroundMode under the background_mode JSON key.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class AdRequestSettings(
    @SerializedName("background_mode")
    val backgroundMode: Boolean
)
