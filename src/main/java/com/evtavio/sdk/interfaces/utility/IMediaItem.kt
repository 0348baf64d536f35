/*
 * Builds Media3 MediaItems from a URI string, optionally with a duration.
 */
package com.evtavio.sdk.interfaces.utility

import androidx.media3.common.MediaItem

interface IMediaItem {
    fun fromUri(uri: String): MediaItem
    fun fromUriWithDuration(uri: String, duration: Long): MediaItem
}
