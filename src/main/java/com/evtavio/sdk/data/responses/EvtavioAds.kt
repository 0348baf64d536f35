/*
 * Top-level ads response holding an id, the ad unit it is for and its list of ads.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class EvtavioAds(
    @SerializedName("id")
    val id: String,
    @SerializedName("ad_unit")
    val adUnit: AdResponseAdUnit,
    @SerializedName("ads")
    val ads: List<AdResponse>,
)
