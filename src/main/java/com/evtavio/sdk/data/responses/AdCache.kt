/*
 * Retry count and retry interval, read by Gson from snake_case JSON keys.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class AdCache(
    @SerializedName("max_retries")
    val maxRetries: Int,
    @SerializedName("retry_interval")
    val retryInterval: Int,
)
