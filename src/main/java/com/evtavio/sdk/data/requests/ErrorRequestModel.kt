/*
 * Models an error report: a required error and app identity, plus optional session, ad and ad
 * request ids that tie the error to its context.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * Defaults let callers build a report from just an error and an app.
 */
data class ErrorRequestModel(
        val error: Error,
        val app: ErrorApp,
        val session: ErrorSession? = null,
        val ad: ErrorAd? = null,
        @SerializedName("ad_request")
        val adRequest: ErrorAdRequest? = null
) {
    /**
     * The message defaults to null, so an error can be reported by its code alone.
     */
    data class Error(val code: Int,
                     val message: String? = null)

    data class ErrorApp(
            @SerializedName("package_name")
            val packageName: String,
            @SerializedName("bundle_id")
            val bundleId: String? = null
    )

    data class ErrorSession(val id: String)

    data class ErrorAd(val id: String)

    data class ErrorAdRequest(val id: String)
}
