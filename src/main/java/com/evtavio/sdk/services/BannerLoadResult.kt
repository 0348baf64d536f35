/*
 * Outcome of a banner load: content shown, fallback image shown, or a failure message.
 */
package com.evtavio.sdk.services

import android.graphics.Bitmap

sealed class BannerLoadResult {
    data class Success(val bitmap: Bitmap?) : BannerLoadResult()
    data class Fallback(val fallbackBitmap: Bitmap?) : BannerLoadResult()
    data class Failed(val error: String) : BannerLoadResult()
}
