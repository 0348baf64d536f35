/*
 * Holds a creative's companion banner, which Gson writes under the key companion_banner.
 */
package com.evtavio.sdk.data.requests

import com.google.gson.annotations.SerializedName

data class Creative(@SerializedName("companion_banner") val companionBanner: CompanionBanner)
