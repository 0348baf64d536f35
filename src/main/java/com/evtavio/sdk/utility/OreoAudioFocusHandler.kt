/*
 * Requests and releases audio focus through the AudioFocusRequest API available from Android O.
 * requestAudioFocus builds a single request from the injected builder on first use and keeps it.
 * abandonAudioFocus releases that same stored request, so abandoning only succeeds after a request
 * has been built. A missing manager, listener or request, or any exception, yields
 * AUDIOFOCUS_REQUEST_FAILED.
 */
package com.evtavio.sdk.utility

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

@RequiresApi(Build.VERSION_CODES.O)
internal class OreoAudioFocusHandler(
	private val audioManager: AudioManager?, private val audioFocusRequestBuilder: IAudioFocusRequestBuilder,
) : IAudioFocusHandler {
	private var audioFocusRequest: AudioFocusRequest? = null

	override fun abandonAudioFocus(focusChangeListener: AudioManager.OnAudioFocusChangeListener?): Int {
		audioManager?.run {
			audioFocusRequest?.let {
				return try {
					abandonAudioFocusRequest(it)
				} catch (ex: Exception) {
					AudioManager.AUDIOFOCUS_REQUEST_FAILED
				}
			}
		}
		return AudioManager.AUDIOFOCUS_REQUEST_FAILED
	}

	override fun requestAudioFocus(
		focusChangeListener: AudioManager.OnAudioFocusChangeListener?, streamType: Int, focusGain: Int,
	): Int {
		audioManager?.run {
			focusChangeListener?.let {
				try {
					// The request is cached after the first build, so a different listener passed
					// on a later call is not attached to it.
					if (audioFocusRequest == null) {
						audioFocusRequest =
							audioFocusRequestBuilder.setOnAudioFocusChangeListener(focusChangeListener).build()
					}

					return requestAudioFocus(audioFocusRequest!!)
				} catch (ex: Exception) {

				}
			}
		}
		return AudioManager.AUDIOFOCUS_REQUEST_FAILED
	}
}
