/*
 * Describes one impression with test and cached flags, an optional content rating, the ad unit,
 * the creative and its moments; only content_rating and ad_unit have renamed keys.
 */
package com.evtavio.sdk.data.requests

import com.evtavio.sdk.data.models.Moment
import com.google.gson.annotations.SerializedName

data class Impression(
    val test: Boolean,
    val cached: Boolean,
    @SerializedName("content_rating") val contentRating: String?,
    @SerializedName("ad_unit") val adUnit: AdRequestAdUnit,
    val creative: Creative,
    val moments: List<Moment>
)
