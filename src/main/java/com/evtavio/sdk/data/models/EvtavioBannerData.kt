/*
 * Mutable banner payload with a backup flag, image bitmap and click-through URL, all null by
 * default.
 */
package com.evtavio.sdk.data.models

import android.graphics.Bitmap

class EvtavioBannerData(
    var backupBanner: Boolean? = null,
    var image: Bitmap? = null,
    var clickThroughUrl: String? = null
)
