/*
 * Handles audio focus and volume. It is itself a focus-change listener, and volume listeners
 * receive the current volume as a Float.
 */
package com.evtavio.sdk.interfaces.managers

import android.media.AudioManager

interface IDeviceManager : AudioManager.OnAudioFocusChangeListener {
    var onCurrentVolumeUpdated: MutableList<(Float) -> Unit>
    fun abandonAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?)
    fun requestAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?)
    fun updateVolumeParameters()
}
