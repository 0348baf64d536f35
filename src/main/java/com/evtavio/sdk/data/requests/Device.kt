/*
 * Describes the requesting device for Gson, with each property mapped to an explicit snake_case
 * key. Id, third-party id, model, orientation, location and network are nullable, while platform,
 * type, languages and audio are required by their Kotlin types.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin non-null types when deserializing, so the required fields can still
 * come back null from JSON.
 */
data class Device(@SerializedName("id") val id: String?,
                  @SerializedName("third_party_device_id") val thirdPartyDeviceId: ThirdPartyDeviceID?,
                  @SerializedName("platform") val platform: Platform,
                  @SerializedName("type") val type: DeviceType,
                  @SerializedName("model") val model: String?,
                  @SerializedName("orientation") val orientation: Orientation?,
                  @SerializedName("languages") val languages: Languages,
                  @SerializedName("location") val location: Location?,
                  @SerializedName("audio") val audio: Audio,
                  @SerializedName("network") val network: Network?)
