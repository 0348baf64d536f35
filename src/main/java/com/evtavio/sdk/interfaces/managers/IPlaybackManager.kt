/*
 * Plays audio ads on an optional ExoPlayer. Listener lists report ready and started with the ad,
 * completion with an AdPlaybackResult and a string, pauses with their reason, and resumes.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.InternalAudioAd

interface IPlaybackManager {
    var player: ExoPlayer?
    var onAdReadyToPlay: MutableList<(InternalAudioAd) -> Unit>
    var onAdPlaybackStarted: MutableList<(InternalAudioAd) -> Unit>
    var onAdPlaybackCompleted: MutableList<(AdPlaybackResult, String) -> Unit>
    var onAdPaused: MutableList<(PauseAdEnum) -> Unit>
    var onAdResume: MutableList<() -> Unit>
    fun muteAd()
    fun playAd(context: Context, audioAd: InternalAudioAd)
}
