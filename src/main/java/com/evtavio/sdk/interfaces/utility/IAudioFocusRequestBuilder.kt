/*
 * Sets a focus-change listener on an AudioFocusRequest.Builder and returns that builder.
 */
package com.evtavio.sdk.interfaces.utility

import android.media.AudioFocusRequest
import android.media.AudioManager

interface IAudioFocusRequestBuilder {
    fun setOnAudioFocusChangeListener(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusRequest.Builder
}
