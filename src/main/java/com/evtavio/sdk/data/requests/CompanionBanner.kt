/*
 * Companion banner options; Gson maps allowMarkup to the allow_markup JSON key.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class CompanionBanner(
    @SerializedName("allow_markup")
    val allowMarkup: Boolean
)
