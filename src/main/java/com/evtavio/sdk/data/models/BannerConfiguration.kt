/*
 * Pairs the requested banner size with the view group that will host the banner.
 */
package com.evtavio.sdk.data.models

import android.view.ViewGroup
import com.evtavio.sdk.data.enums.BannerSize

data class BannerConfiguration(
    val bannerSize: BannerSize,
    val bannerContainer: ViewGroup
)
