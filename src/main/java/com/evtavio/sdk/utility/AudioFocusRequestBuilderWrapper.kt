/*
 * Starts an AudioFocusRequest builder that asks for transient audio focus with the given listener
 * attached. The caller finishes and builds it, and the class needs API 26 (Android O).
 */
package com.evtavio.sdk.utility

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import androidx.annotation.RequiresApi
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

class AudioFocusRequestBuilderWrapper : IAudioFocusRequestBuilder {
    @RequiresApi(Build.VERSION_CODES.O)
    override fun setOnAudioFocusChangeListener(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusRequest.Builder {
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setOnAudioFocusChangeListener(listener)
    }
}
