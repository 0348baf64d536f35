/*
 * Plays one audio ad at a time through an ExoPlayer and reports each stage to lists of subscriber
 * callbacks. playAd builds and prepares the player, then starts, holds, pauses or cancels the ad
 * depending on the phone volume threshold, active pause reasons and the ad's skippable, background
 * or rewarded flags. The pause manager's three events, subscribed in init, pause on the first
 * reason, skip a skippable ad when phone volume is lowered, and restart playback once every reason
 * is cleared. Stop, skip, cancel, failure and adFinishedPlayback all release the player first and
 * then notify onAdPlaybackCompleted with the result and the ad id.
 */
package com.evtavio.sdk.managers

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IExoPlayerView
import com.evtavio.sdk.interfaces.managers.IPlaybackManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IExoPlayerBuilder
import com.evtavio.sdk.interfaces.utility.ILifecycleOwner
import com.evtavio.sdk.interfaces.utility.IMediaItem
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError

class PlaybackManager(
    private val exoPlayerView: IExoPlayerView,
    val amDebug: IAMDebug,
    private val lifecycleOwnerWrapper: ILifecycleOwner,
    private val exoPlayerBuilderWrapper: IExoPlayerBuilder,
    private val mediaItem: IMediaItem,
    private val pauseManager: IAdPauseManager,
    private val evtavioSettings: EvtavioSettings,
    private val volumeService: VolumeService,
    private val errorHandler: ErrorHandler,
) : IPlaybackManager {

    /**
     * Set when play is called and cleared in playbackCompleted. It gates pausing and skipping, and
     * it decides whether stopAd stops or cancels.
     */
    private var adHasBegunPlaying: Boolean = false
    /**
     * Set once the player is prepared and onAdReadyToPlay has fired. Together with
     * adHasBegunPlaying, it decides whether resumePausedAd restarts the player.
     */
    internal var adReadyToPlay: Boolean = false

    internal var audioAd: InternalAudioAd? = null
    /**
     * Lets skipAd ignore the skip delay. Only the volume-lowered pause reason sets it, and
     * playbackCompleted clears it.
     */
    private var canSkipAd = false

    /**
     * Never changes here, so every seekTo targets media item index 0.
     */
    private var currentItem: Int = 0
    var isLifeCyclePaused = false
    /**
     * Holds a result between releasing the player and notifying listeners.
     * executePendingPlaybackCompletion clears it after use.
     */
    private var pendingPlaybackResult: AdPlaybackResult? = null
    override var player: ExoPlayer? = null
    /**
     * Saved only on the first muteAd, so a second mute does not overwrite it with 0. It is cleared
     * on unmute and when a new ad is loaded.
     */
    private var previousVolume: Float? = null
    override var onAdReadyToPlay: MutableList<(InternalAudioAd) -> Unit> = mutableListOf()
    override var onAdPlaybackStarted: MutableList<(InternalAudioAd) -> Unit> = mutableListOf()
    override var onAdPlaybackCompleted: MutableList<(AdPlaybackResult, String) -> Unit> = mutableListOf()
    override var onAdPaused: MutableList<(PauseAdEnum) -> Unit> = mutableListOf()
    override var onAdResume: MutableList<()  -> Unit> = mutableListOf()
    var onMuteStateChanged: MutableList<(Boolean) -> Unit> = mutableListOf()

    private val playbackStateListener: Player.Listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY,
                Player.STATE_BUFFERING,
                Player.STATE_IDLE -> {
                    try {
                        // Unless background mode is on, playback is held whenever the host
                        // lifecycle is below STARTED or the lifecycle-paused flag is set. This
                        // check runs on every READY, BUFFERING and IDLE transition.
                        if (!evtavioSettings.backgroundModeEnabled && (!lifecycleOwnerWrapper.getCurrentState().isAtLeast(Lifecycle.State.STARTED) || isLifeCyclePaused))
                        {
                            player?.playWhenReady = false
                        }

                        // The started event fires at most once per ad. After the first call,
                        // playbackEventSent holds the ad id, so a later BUFFERING then READY pair
                        // finds a match and stays silent until playbackCompleted clears it.
                        if (!pauseManager.hasPauseReasons && adHasBegunPlaying && !getPlaybackEventSent(audioAd?.id)) {
                            amDebug.log("Ad playback started.")
                            audioAd?.also { ad -> onAdPlaybackStarted.forEach { it.invoke(ad) } }
                            setPlaybackEventSent(audioAd?.id)
                        }
                    }
                    catch (ex: Exception)
                    {
                        errorHandler.recordError(UnknownError(message = "PlaybackManager: exception while exoPlayer state changed: ${ex.message}"), audioAd?.id)
                        amDebug.print("Caught exception while exoPlayer state changed ${ex.message}")
                    }
                }
                Player.STATE_ENDED -> {
                    // Only releases the player. No completion callback is sent from here;
                    // reporting a result goes through adFinishedPlayback or the other ending
                    // methods.
                    releasePlayer()
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            errorHandler.recordError(UnknownError(message = "PlaybackManager: exception while exoPlayer error: ${error.message} error code: ${error.errorCode}"), audioAd?.id)
            // A player error ends the ad: the player is released and listeners receive FAILED.
            releasePlayerAndQueueCompletion(AdPlaybackResult.FAILED)
        }
    }

    private var bannerSize: InternalBannerSize = InternalBannerSize.NO_BANNER
    /**
     * An empty string means no started event has been sent for the current ad. resumeAdInternal
     * relies on this to fire resume only after a start was announced.
     */
    private var playbackEventSent: String = ""

    private val onPauseReasonAdded: (PauseAdEnum) -> Unit = { pauseReason ->
        try {
            // A skippable ad that is already playing is skipped rather than paused when volume
            // drops. canSkipAd lets the skip succeed even before the skip delay has passed.
            if(adHasBegunPlaying && audioAd?.isSkippable == true && pauseReason == PauseAdEnum.PhoneVolumeLowered)
            {
                canSkipAd = true
                skipAd()
            }
        }
        catch (ex: Exception)
        {
            errorHandler.recordError(UnknownError(message = "PlaybackManager: exception while pausing ad: ${ex.message}"), audioAd?.id)
            amDebug.print("Caught exception while pausing ad: ${ex.message}")
        }
    }

    private val onFirstPauseReasonAdded: (PauseAdEnum) -> Unit = { pauseReason ->
        if(adHasBegunPlaying)
        {
            // This case is left to onPauseReasonAdded, so pausing here would conflict with the
            // skip.
            if(audioAd?.isSkippable == true && pauseReason == PauseAdEnum.PhoneVolumeLowered) {
                // Do not pause skippable ad if volume get lowered. It's handled inside onPauseReasonAdded event
            }
            else {
                try {
                    amDebug.print("Ad is paused, reason: $pauseReason.")
                    pausePlayer(pauseReason)
                } catch (ex: Exception) {
                    errorHandler.recordError(UnknownError(message = "PlaybackManager: exception while pausing ad: ${ex.message}"), audioAd?.id)
                    amDebug.print("Caught exception while pausing ad: ${ex.message}")
                }
            }
        }
    }

    private val onAllPauseReasonsRemoved: () -> Unit = {
        if (adHasBegunPlaying) {
            amDebug.print("Ad is resumed.")
        }
        try {
            // onAdResume listeners are notified before the player actually restarts.
            resumeAdInternal()
            resumePausedAd()
        } catch (ex: Exception) {
            errorHandler.recordError(UnknownError(message = "PlaybackManager: exception while resuming ad: ${ex.message}"), audioAd?.id)
            amDebug.print("Caught exception while resuming ad: ${ex.message}")
        }
    }

    init {
        // These subscriptions last until unsubscribeCallbacks removes them.
        pauseManager.onAllPauseReasonsRemoved.add(onAllPauseReasonsRemoved)
        pauseManager.onFirstPauseReasonAdded.add(onFirstPauseReasonAdded)
        pauseManager.onPauseReasonAdded.add(onPauseReasonAdded)
    }

    private fun currentPlaybackPosition(): Long = player?.currentPosition ?: 0

    private fun executePendingPlaybackCompletion() {
        pendingPlaybackResult?.let { result ->
            playbackCompleted(result)
            pendingPlaybackResult = null
        }
    }

    private fun getMediaItem(audioAd: InternalAudioAd): MediaItem {
        val duration: Long = audioAd.creative.duration
        return mediaItem.fromUriWithDuration(audioAd.creative.url, duration)
    }

    private fun getPlaybackEventSent(id: String?): Boolean {
        return playbackEventSent == id
    }

    /**
     * If a player already exists, it is kept as is: only the ad fields change, and no new media
     * item is set.
     */
    private fun initializePlayer(context: Context, audioAd: InternalAudioAd) {
        this.audioAd = audioAd
        this.bannerSize = audioAd.bannerSize.toInternal()
        previousVolume = null
        if (player == null) {
            try {
                val exoPlayer = exoPlayerBuilderWrapper.build(context).apply {
                    exoPlayerView.setPlayer(this)
                    setMediaItem(getMediaItem(audioAd))
                    // player is still null at this point, so currentPlaybackPosition returns 0 and
                    // the seek goes to the start of item 0.
                    seekTo(currentItem, currentPlaybackPosition())
                    addListener(playbackStateListener)
                    prepare()
                }

                // Assigned only after prepare() succeeds. If building throws, player stays null
                // and the ad completes as failed.
                player = exoPlayer
            }
            catch(ex: Exception)
            {
                errorHandler.recordError(UnknownError(message = "PlaybackManager: exception while initializing player: ${ex.message}"), audioAd.id)
                amDebug.print("An error occurred while initializing audio manager: ${ex.message}")
                releasePlayerAndQueueCompletion(AdPlaybackResult.FAILED)
                return
            }
        }

        adReadyToPlay = true
        onAdReadyToPlay.forEach { it.invoke(audioAd) }

        // Example: with volume 0.2 and threshold 0.3, a skippable or background ad is canceled,
        // while a rewarded ad goes to pausePlayer. pausePlayer does nothing unless
        // adHasBegunPlaying is already true.
        if (volumeService.getCurrentVolume() < audioAd.features.playback.volumeThreshold) {
            if(audioAd.isSkippable || audioAd.isBackground) {
                cancelAd()
                return
            }
            else if(audioAd.isRewarded){
                pausePlayer(PauseAdEnum.PhoneVolumeLowered)
                return
            }
        }

        // means that this is the first time that we load the ad so we want to start playing it
        if (currentPlaybackPosition() == 0L) {
            player?.playWhenReady = false

            if (volumeService.getCurrentVolume() < audioAd.features.playback.volumeThreshold && audioAd.isSkippable) {
                skipAd()
            } else if (pauseManager.hasPauseReasons) {
                pausePlayer()
            } else {
                adHasBegunPlaying = true
                player?.play()
            }
        }
    }

    /**
     * All per-ad flags are reset before the callbacks run, so listeners see a manager with no ad
     * in progress. audioAd is kept, so its id can still be passed, or an empty string if there is
     * none.
     */
    private fun playbackCompleted(adPlaybackResult: AdPlaybackResult) {
        adHasBegunPlaying = false
        canSkipAd = false
        adReadyToPlay = false
        setPlaybackEventSent(null)

        when (adPlaybackResult) {
            AdPlaybackResult.CANCELED -> amDebug.log("Ad canceled.")
            AdPlaybackResult.STOPPED -> amDebug.log("Ad stopped.")
            AdPlaybackResult.SKIPPED -> amDebug.log("Ad skipped.")
            AdPlaybackResult.FINISHED -> amDebug.log("Ad finished.")
            else -> {}
        }

        onAdPlaybackCompleted.forEach { it.invoke(adPlaybackResult, audioAd?.id ?: "") }
    }

    /**
     * The player is released before listeners are notified, so any callback sees player as null.
     */
    private fun releasePlayerAndQueueCompletion(adPlaybackResult: AdPlaybackResult) {
        pendingPlaybackResult = adPlaybackResult
        releasePlayer()
        executePendingPlaybackCompletion()
    }

    private fun resumeAdInternal() {
        // Resume is only announced when the host is at least STARTED or background mode is on, the
        // ad has begun, and a started event has been sent.
        if ((evtavioSettings.backgroundModeEnabled || lifecycleOwnerWrapper.getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            && adHasBegunPlaying && playbackEventSent.isNotEmpty()) {
            onAdResume.forEach { it.invoke() }
        }
    }

    private fun resumePausedAd() {
        isLifeCyclePaused = false

        // There is nothing to restart if the ad was neither prepared nor begun.
        if (!adHasBegunPlaying && !adReadyToPlay) {
            return
        }

        startPlayer()
    }

    private fun setPlaybackEventSent(id: String?) {
        playbackEventSent = id ?: ""
    }

    private fun startPlayer() {
        player?.apply {
            // Seeks to the current position of the same item before play, so playback continues
            // from where it was paused.
            seekTo(currentItem, currentPlaybackPosition())
            play()
            if (!adHasBegunPlaying) {
                adHasBegunPlaying = true
            }
        }
    }

    /**
     * Entry point for reporting any outcome, such as FINISHED, through the same
     * release-then-notify path.
     */
    fun adFinishedPlayback(adPlaybackResult: AdPlaybackResult) {
        releasePlayerAndQueueCompletion(adPlaybackResult)
    }

    /**
     * Cancel only applies before playback begins. Once an ad has begun, stopAd is the path to use.
     */
    internal fun cancelAd() {
        if (audioAd == null) {
            amDebug.print("Can't cancel ad, there is no ad ready to play.")
            return
        }
        if (adHasBegunPlaying) {
            amDebug.print("Can't cancel ad, the ad is already playing.")
            return
        }
        releasePlayerAndQueueCompletion(AdPlaybackResult.CANCELED)
    }

    /**
     * Computed from milliseconds and returned in seconds. Example: a duration of 30000 and a
     * position of 12500 give 17.5. Without a player the result is 0.
     */
    internal fun getTimeRemaining(): Float = player?.let {
        return@let (it.contentDuration - it.currentPosition) / 1000f
    } ?: 0f

    /**
     * The ad counts as paused when playWhenReady is false. With no player, this returns false.
     */
    internal fun isPaused(): Boolean = player?.let {
        return@let !it.playWhenReady
    } ?: false

    /**
     * Does nothing when no player exists, so no mute state is saved or reported.
     */
    override fun muteAd() {
        player?.let { p ->
            if (previousVolume == null) {
                previousVolume = p.volume
            }

            p.volume = 0f
            onMuteStateChanged.forEach { it.invoke(true) }
        }
    }

    /**
     * Does nothing before the ad has begun, and in that case no onAdPaused callback fires either.
     */
    internal fun pausePlayer(reason: PauseAdEnum = PauseAdEnum.PauseMethodCalled) {
        if (adHasBegunPlaying) {
            player?.pause()
            onAdPaused.forEach { it.invoke(reason) }
        }
    }

    override fun playAd(context: Context, audioAd: InternalAudioAd) {
        initializePlayer(context, audioAd)
    }

    /**
     * player is set to null only if release does not throw.
     */
    internal fun releasePlayer() {
        try {
            player?.release()
            player = null
        } catch (e: Exception) {
            errorHandler.recordError(UnknownError(message = "PlaybackManager: exception while releasing player: ${e.message}"), audioAd?.id)
            amDebug.print("Caught exception while releasing exoPlayer: ${e.message}")
        }
    }

    /**
     * Clears only the ad reference. The player and the playback flags are left unchanged.
     */
    fun resetPlayer() {
        audioAd = null
    }

    internal fun skipAd() {
        try {
            if (!adHasBegunPlaying) {
                amDebug.log("Can't skip ad, there is no ad playing.")
                return
            }
            if (audioAd != null && audioAd?.isSkippable == true) {
                val skipDelay = audioAd?.features?.skip?.delay ?: 0L
                // The position and the delay are compared as raw values, and the player position
                // is in milliseconds. Example: with a delay of 5000 and a position of 3200, the
                // skip is refused unless canSkipAd is set.
                if (currentPlaybackPosition() >= skipDelay || canSkipAd) {
                    releasePlayerAndQueueCompletion(AdPlaybackResult.SKIPPED)
                } else {
                    amDebug.log("Can't skip ad, the skip button hasn't appeared yet.")
                }
            } else {
                amDebug.log("Ad is not skippable.")
            }
        } catch (e: Exception) {
            amDebug.print("An error occurred while skipping the ad: ${e.message}")
            errorHandler.recordError(UnknownError(message = e.message), audioAd?.id)
        }
    }

    internal fun stopAd() {
        // An ad that has begun playing is stopped. Otherwise the request is treated as a
        // cancel.
        if (adHasBegunPlaying) {
            releasePlayerAndQueueCompletion(AdPlaybackResult.STOPPED)
        } else {
            cancelAd()
        }
    }

    fun unmuteAd() {
        player?.let { p ->
            p.volume = previousVolume ?: 1f
            previousVolume = null
            onMuteStateChanged.forEach { it.invoke(false) }
        }
    }

    /**
     * Detaches all three pause-manager handlers added in init and releases the player, but sends
     * no completion callback.
     */
    fun unsubscribeCallbacks() {
        pauseManager.onAllPauseReasonsRemoved.remove(onAllPauseReasonsRemoved)
        pauseManager.onFirstPauseReasonAdded.remove(onFirstPauseReasonAdded)
        pauseManager.onPauseReasonAdded.remove(onPauseReasonAdded)
        releasePlayer()
    }
}
