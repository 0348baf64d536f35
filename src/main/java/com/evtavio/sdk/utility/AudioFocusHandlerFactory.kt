/*
 * Returns an OreoAudioFocusHandler on every call, with no API level check, passing the possibly
 * null AudioManager and the request builder through.
 */
package com.evtavio.sdk.utility

import android.media.AudioManager
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

object AudioFocusHandlerFactory{

    fun createHandler(audioManager: AudioManager?, audioFocusRequestBuilder: IAudioFocusRequestBuilder): IAudioFocusHandler {
        return OreoAudioFocusHandler(
            audioManager,
            audioFocusRequestBuilder
            )
    }
}
