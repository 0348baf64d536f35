/*
 * Reads and raises the media stream volume as a fraction of the device's maximum volume.
 */
package com.evtavio.sdk.services

import android.media.AudioManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import kotlin.math.ceil

class VolumeService(
    private val audioManager: AudioManager,
    private val amDebug: IAMDebug
) {
    private var currentVolume: Float = 0f

    private val maxVolume: Int =
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    fun getCurrentVolume(): Float {
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        // For example, level 7 of 15 gives about 0.47.
        return if (maxVolume > 0) current / maxVolume else 0f
    }

    fun setMinVolume(volumeThreshold: Float) {
        try {
            // Rounds up, so a threshold of 0.5 with a maximum of 15 gives 7.5, which becomes level
            // 8.
            val volume = ceil(volumeThreshold * maxVolume)
            // The volume is only raised, never lowered; flag 0 passes no extra audio flags.
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < volume.toInt()) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume.toInt(), 0)
            }
        } catch (e: Exception) {
            amDebug.log("An error occurred while setting min device volume.")
        }
    }
}
