/*
 * Abstracts requesting and releasing audio focus, returning AudioManager's integer request result.
 */
package com.evtavio.sdk.utility

import android.media.AudioManager

interface IAudioFocusHandler {
    /**
     * If no values are given, the request uses the music stream and transient focus gain.
     */
    fun requestAudioFocus(
        focusChangeListener: AudioManager.OnAudioFocusChangeListener?,
        streamType: Int = AudioManager.STREAM_MUSIC,
        focusGain: Int = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
    ): Int
    fun abandonAudioFocus(focusChangeListener: AudioManager.OnAudioFocusChangeListener?): Int
}
