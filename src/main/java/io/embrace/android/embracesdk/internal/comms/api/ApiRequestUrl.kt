/*
 * Holds one URL string, serialized by a Moshi-generated adapter under "url".
 */
package io.embrace.android.embracesdk.internal.comms.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ApiRequestUrl(
    @Json(name = "url") val url: String
)
