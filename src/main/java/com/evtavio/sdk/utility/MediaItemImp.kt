/*
 * Wraps Media3 MediaItem creation from a URI string, optionally clipped so that playback ends at
 * the given position in milliseconds.
 */
package com.evtavio.sdk.utility

import androidx.media3.common.MediaItem
import com.evtavio.sdk.interfaces.utility.IMediaItem

internal class MediaItemImp : IMediaItem {
    override fun fromUri(uri: String): MediaItem {
        return MediaItem.fromUri(uri)
    }
	override fun fromUriWithDuration(uri: String, duration: Long): MediaItem {
		return MediaItem.Builder()
			.setUri(uri)
			.setClippingConfiguration(
				MediaItem.ClippingConfiguration.Builder()
					.setEndPositionMs(duration)
					.build()
			)
			.build()
	}
}
