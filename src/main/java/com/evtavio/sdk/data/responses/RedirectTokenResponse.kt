/*
 * Gson model holding the redirect_token string; declared var, so it can be reassigned after
 * parsing.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

internal data class RedirectTokenResponse(
    @SerializedName("redirect_token")
    var redirectToken: String
)
