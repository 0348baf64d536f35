/*
 * Runs one audio ad segment at a time. A guarded request fetches a list of ads, queues them and
 * plays them one after another through the playback manager, while a per-segment timer drives the
 * countdown, progress, quartile tracking and the skip and mute buttons. Start, result and mute
 * callbacks from the playback manager, and pause callbacks from the pause manager, feed back into
 * this class. A finished or failed ad either plays the next queued ad or ends the segment.
 * finishAdSegment tears down focus, UI, measurement and the player, notifies listeners and clears
 * the request flag so a new segment can be requested.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.FrequencyCapService
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.utility.InternetCheckService
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * This class orchestrates the entire process of requesting, queuing, and playing
 * audio ad segments. It interacts with various managers to control playback,
 * UI elements, and tracking. It also handles different playback scenarios
 * such as skipping, stopping, or failing ads.
 *
 * @constructor Injects required dependencies for managing audio ad playback, UI, tracking, and ad retrieval.
 *
 * @property adQueue Queue to store and manage audio ads for playback.
 * @property onAdCycleStatusChanged Callback invoked when the status of the ad cycle changes, e.g., playback started, finished, etc.
 * @property onAdCycleFail Callback invoked when an ad cycle fails, providing the ad unit id and the failure reason.
 * @property onAdCycleCompleted Callback invoked when an ad cycle is completed, providing its final status.
 * @property onSuccessfulAdRequest Callback invoked upon a successful ad request, before playback begins.
 * @property adSequence The current ad sequence, containing detailed information on the ad cycle state.
 * @property adTimer Timer used to track ad progress and trigger relevant actions (e.g., showing skip or mute buttons).
 *
 */
internal class AdManager constructor(
    private val deviceManager: DeviceManager,
    private val playbackManager: PlaybackManager,
    private val uiManager: UiManager,
    private val openMeasurementManager: OpenMeasurementManager,
    private val frequencyCapService: FrequencyCapService,
    private val evtavioSettings: EvtavioSettings,
    private val amDebug: IAMDebug,
    private val adRetrievalService: AdRetrievalService,
    private val volumeService: VolumeService,
    private val trackingEventManager: TrackingEventManager,
    private val internetCheckService: InternetCheckService,
    private val pauseManager: IAdPauseManager
) {
    /**
     * Holds the ads of the current segment that have not played yet; poll returns null when it is
     * empty, and playNextAd treats that as the end of the segment.
     */
    private val adQueue: Queue<InternalAudioAd> = ConcurrentLinkedQueue()

    /**
     * Receives STARTED once per segment, then a terminal status when a playback result ends the
     * segment.
     */
    var onAdCycleStatusChanged: MutableList<(status: AdPlaybackStatus, adSequence: EvtavioAdSequence?) -> Unit> =
        mutableListOf()

    /**
     * Fed REQUEST_FAILED when there is no connection or retrieval fails, and PLAYBACK_FAILED from
     * finishAdSegment when the recorded final status is FAILED.
     */
    var onAdCycleFail: MutableList<(adUnitId: String, reason: FailureReason) -> Unit> =
        mutableListOf()

    /**
     * Fired by finishAdSegment on every teardown, with FINISHED when no final status was recorded.
     */
    var onAdCycleCompleted: MutableList<(status: AdPlaybackStatus, adSequence: EvtavioAdSequence?) -> Unit> =
        mutableListOf()

    var onSuccessfulAdRequest: MutableList<() -> Unit> =
        mutableListOf()

    /**
     * Set to a placeholder with no ad ids when a request starts, replaced with the retrieved ids
     * and total seconds on success, and cleared in finishAdSegment.
     */
    var adSequence: EvtavioAdSequence? = null
    /**
     * Written by the result handlers just before finishAdSegment; it stays null when the segment
     * ends another way, such as a null context in playNextAd.
     */
    private var finalPlaybackStatus: AdPlaybackStatus? = null
    private var adTimer: AdTimer? = null
    /**
     * Becomes true on the first started ad so STARTED and the impression update happen once per
     * segment; onPauseReasonAdded reads it to reject pauses when nothing is playing.
     */
    var adSegmentStarted: Boolean = false
    /**
     * Reset per segment in initializeAdTimer and read on timer completion to choose FINISHED_MUTED
     * over FINISHED.
     */
    private var isCurrentAdMuted: Boolean = false
    private var currentContext: Context? = null
    /**
     * Whole seconds from integer division, e.g. creatives of 15500 and 20000 sum to 35500, stored
     * as 35.
     */
    private var totalSegmentDuration: Long = 0L
    /**
     * Acts as a one-segment lock: set by compareAndSet in requestAndPlayAdSegment, cleared on each
     * request failure exit and at the end of finishAdSegment.
     */
    private val requestInProgress = AtomicBoolean(false)

    private val onMuteStateChanged: (Boolean) -> Unit = { isMuted ->
        isCurrentAdMuted = isMuted
        amDebug.log("Ad mute state changed: ${if (isMuted) "muted" else "unmuted"}")
    }

    //Pause related things
    private val onFirstPauseReasonAdded: (PauseAdEnum) -> Unit = { reason ->
        adTimer?.pauseTimer()
    }

    /**
     * An explicit pause while no segment has started is withdrawn at once, so it does not stay
     * registered with the pause manager.
     */
    private val onPauseReasonAdded: (PauseAdEnum) -> Unit = { reason ->
        if (reason == PauseAdEnum.PauseMethodCalled && adSegmentStarted==false) {
            pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
            amDebug.log("Can't pause ad, no ad is playing.")
        }
    }

    /**
     * Resumes only after every pause reason is gone, so overlapping reasons keep the timer paused.
     */
    private val onAllPauseReasonsRemoved: () -> Unit = {
        adTimer?.resumeTimer()
    }

    /**
     * These subscriptions last until unsubscribeCallback removes the same references.
     */
    init {
        playbackManager.onAdPlaybackCompleted.add(::handleAdPlaybackResult)
        playbackManager.onAdPlaybackStarted.add(::handleAdPlaybackStarted)
        playbackManager.onMuteStateChanged.add(onMuteStateChanged)

        pauseManager.onFirstPauseReasonAdded.add(onFirstPauseReasonAdded)
        pauseManager.onPauseReasonAdded.add(onPauseReasonAdded)
        pauseManager.onAllPauseReasonsRemoved.add(onAllPauseReasonsRemoved)
    }

    /**
     * Runs the teardown steps before any listener is told. requestInProgress is cleared only after
     * the listeners run, so a new request made from inside an onAdCycleCompleted listener is
     * ignored.
     */
    private fun finishAdSegment() {
        deviceManager.releaseAudioFocusForAds()
        deviceManager.setAd(null)
        adQueue.clear()
        adSegmentStarted = false
        uiManager.onAdPlaybackCompleted()
        openMeasurementManager.stopMeasurement()
        playbackManager.resetPlayer()
        val finalStatus = finalPlaybackStatus ?: AdPlaybackStatus.FINISHED

        // Checks the raw field rather than finalStatus, so a segment with no recorded status is
        // never reported as a failure.
        if (finalPlaybackStatus == AdPlaybackStatus.FAILED) {
            adSequence?.let { sequence ->
                onAdCycleFail.forEach { listener ->
                    listener(sequence.adUnit, FailureReason.PLAYBACK_FAILED)
                }
            }
        }

        onAdCycleCompleted.forEach { listener ->
            listener(finalStatus, adSequence)
        }

        adSequence = null
        finalPlaybackStatus = null
        amDebug.log("Ad segment playback completed.")
        requestInProgress.set(false)
        // No explicit pause reason is allowed to outlive the segment.
        if(pauseManager.hasPauseReason(PauseAdEnum.PauseMethodCalled))
        {
            pauseManager.removePauseReason(PauseAdEnum.PauseMethodCalled)
        }
    }

    /**
     * The timer is stopped for every result; results outside the two groups do nothing else.
     */
    private fun handleAdPlaybackResult(result: AdPlaybackResult, adUnitId: String) {
        adTimer?.stopTimer()

        when (result) {
            AdPlaybackResult.FINISHED, AdPlaybackResult.FAILED -> handleFinishedOrFailed(result)
            AdPlaybackResult.SKIPPED, AdPlaybackResult.STOPPED, AdPlaybackResult.CANCELED, AdPlaybackResult.FINISHED_MUTED -> handleInterruptedOrMuted(result, adUnitId)
            else -> { }
        }
    }

    /**
     * The timer starts on each ad, but the STARTED callback and the impression update happen only
     * for the first ad of a segment.
     */
    private fun handleAdPlaybackStarted(internalAudioAd: InternalAudioAd) {
        adTimer?.startTimer()
        if (!adSegmentStarted) {
            onAdCycleStatusChanged.forEach { it(AdPlaybackStatus.STARTED, adSequence) }
            frequencyCapService.updateImpressions(internalAudioAd.adUnitId)
            adSegmentStarted = true
        }
    }

    /**
     * While ads remain queued, measurement for the finished ad is stopped and the next ad is
     * played. A FAILED ad therefore does not end the segment or get reported as long as other ads
     * are waiting.
     */
    private fun handleFinishedOrFailed(result: AdPlaybackResult) {
        if (adQueue.isNotEmpty()) {
            openMeasurementManager.stopMeasurement()
            playNextAd()
        } else {
            val status = when (result) {
                AdPlaybackResult.FINISHED -> {
                    onAdCycleStatusChanged.forEach { it(AdPlaybackStatus.FINISHED, adSequence) }
                    AdPlaybackStatus.FINISHED
                }
                else -> {
                    onAdCycleStatusChanged.forEach { it(AdPlaybackStatus.FAILED, adSequence) }
                    AdPlaybackStatus.FAILED
                }
            }
            finalPlaybackStatus = status
            finishAdSegment()
        }
    }

    /**
     * These results end the whole segment even if ads remain queued, because finishAdSegment
     * clears the queue; a muted finish is reported as FINISHED.
     */
    private fun handleInterruptedOrMuted(result: AdPlaybackResult, adUnitId: String) {
        val status = when (result) {
            AdPlaybackResult.SKIPPED -> AdPlaybackStatus.SKIPPED
            AdPlaybackResult.STOPPED -> AdPlaybackStatus.STOPPED
            AdPlaybackResult.CANCELED -> AdPlaybackStatus.CANCELED
            AdPlaybackResult.FINISHED_MUTED -> AdPlaybackStatus.FINISHED
            else -> {
                amDebug.print("Unexpected AdPlaybackResult in handleInterruptedOrMuted: $result")
                AdPlaybackStatus.FAILED
            }
        }
        finalPlaybackStatus = status
        // Keeps the sequence non-null for listeners, falling back to a placeholder built from the
        // ad unit id.
        adSequence = adSequence ?: EvtavioAdSequence(adUnitId, emptyList(), 0f)
        onAdCycleStatusChanged.forEach { it(status, adSequence) }
        finishAdSegment()
    }

    /**
     * Disposes the previous timer before building a new one. Timer completion reports FINISHED or
     * FINISHED_MUTED to the playback manager. UI updates are suppressed in background mode, but
     * quartile events are always sent to tracking.
     */
    private fun initializeAdTimer() {
        adTimer?.cleanup()
        isCurrentAdMuted = false

        adTimer = AdTimer(amDebug).apply {
            onTimerCompleted = {
                val result = if (isCurrentAdMuted) AdPlaybackResult.FINISHED_MUTED else AdPlaybackResult.FINISHED
                playbackManager.adFinishedPlayback(result)
            }
            onCountdownUpdate = { remainingTime ->
                if (!evtavioSettings.backgroundModeEnabled) {
                    uiManager.updateCountdownFromTimer(remainingTime)
                }
            }
            onProgressUpdate = { progress ->
                if (!evtavioSettings.backgroundModeEnabled) {
                    uiManager.updateProgressFromTimer(progress)
                }
            }
            onQuartileEvent = { event ->
                trackingEventManager.adProgressUpdate(event)
            }
            onSkipDelayReached = {
                if (!evtavioSettings.backgroundModeEnabled) {
                    uiManager.showSkipButton()
                }
            }
            onMuteDelayReached = {
                if (!evtavioSettings.backgroundModeEnabled) {
                    uiManager.showMuteButton()
                }
            }
        }
    }

    /**
     * Uses the ad's own threshold; a volume equal to it does not count as below.
     */
    private fun isCurrentVolumeBelowThreshold(ad: InternalAudioAd): Boolean {
        val currentVolume = volumeService.getCurrentVolume()

        return currentVolume < ad.features.playback.volumeThreshold
    }

    /**
     * A null context ends the segment with no recorded status, which becomes FINISHED. A skippable
     * queued ad under the volume threshold is reported as SKIPPED, which ends the entire segment
     * rather than just that ad.
     */
    private fun playNextAd() {
        val context = currentContext
        if (context == null) {
            amDebug.print("Context is null, cannot play next ad.")
            finishAdSegment()
            return
        }

        val nextAd = adQueue.poll()
        if (nextAd == null) {
            finishAdSegment()
            return
        }

        if (isCurrentVolumeBelowThreshold(nextAd) && nextAd.isSkippable) {
            amDebug.print("Current volume is below threshold for ${nextAd.adUnitId}")
            this.handleAdPlaybackResult(AdPlaybackResult.SKIPPED,nextAd.adUnitId)
            return
        }

        // The device, timer and progress bar get the ad before playback starts.
        deviceManager.setAd(nextAd)
        adTimer?.setAd(nextAd)
        if (!evtavioSettings.backgroundModeEnabled) {
            uiManager.setProgressBarMaxValue(nextAd.features.progressBar.duration)
        }
        playbackManager.playAd(context, nextAd)
        uiManager.playAd(nextAd)
    }

    /**
     * Runs on the main dispatcher from requestAndPlayAdSegment. Each exit either clears
     * requestInProgress or ends in finishAdSegment, which clears it.
     */
    private suspend fun requestAdAndPlay(
        context: Context,
        configuration: AdConfiguration?,
        isTestAds: Boolean,
        adUnitId:String,
        moment:Moment?=null
    ) {
        if (!internetCheckService.isConnected()) {
            requestInProgress.set(false)
            onAdCycleFail.forEach { listener ->
                listener(adUnitId, FailureReason.REQUEST_FAILED)
            }
            return
        }

        val (result, ads) = adRetrievalService.retrieveAd(context, isTestAds,adUnitId,moment)

        if(ads!=null)
        {
           // When the first returned ad is cached, attempt-start tracking is sent for every
           // returned ad, before the request result is checked.
           if(ads.firstOrNull()?.isCached==true)
           {
               ads.forEach {
                   trackingEventManager.sendTrackingRequests(it.creative.trackingEvents.attemptStart)
               }
           }
        }

        if (result == AdRequestResult.FINISHED && ads != null && ads.isNotEmpty()) {
            onSuccessfulAdRequest.forEach { it() }

            val firstAd = ads.first()
            val totalDurationMs = ads.sumOf { it.creative.duration }
            // Example: 15500 and 20000 give 35 seconds.
            totalSegmentDuration = totalDurationMs / 1000

            adSequence = EvtavioAdSequence(adUnitId, ads.map { it.id }, totalSegmentDuration.toFloat())

            // Only the first ad is checked here. If it is skippable or background and the volume
            // is low, the segment is cancelled before anything is queued or prepared in the UI.
            if (isCurrentVolumeBelowThreshold(firstAd) && (firstAd.isSkippable|| firstAd.isBackground)) {
                amDebug.print("Current volume is below threshold for ${firstAd.adUnitId}")
                this.handleAdPlaybackResult(AdPlaybackResult.CANCELED,firstAd.adUnitId)
                requestInProgress.set(false)
                return
            }

            // The UI is prepared with the configuration before the first ad is polled and played.
            adQueue.addAll(ads)
            uiManager.prepareForAd(configuration,adUnitId)
            playNextAd()
        } else {
            amDebug.print("Ad fetching failed")
            requestInProgress.set(false)
            onAdCycleFail.forEach { listener ->
                listener(adUnitId, FailureReason.REQUEST_FAILED)
            }
        }
    }

    /**
     * Ignored while another request or segment holds the lock. The context is kept for later
     * playNextAd calls, and the placeholder sequence is set synchronously before the coroutine
     * starts.
     */
    fun requestAndPlayAdSegment(context: Context, configuration: AdConfiguration?, isTestAds: Boolean,adUnitId:String,moment:Moment?=null) {
        if (!requestInProgress.compareAndSet(false, true)) {
            amDebug.print("Ad request already in progress. Ignoring new request.")
            return
        }

        currentContext = context

        adSequence = EvtavioAdSequence(adUnitId, emptyList(), 0f)

        // A new main-thread scope is created for each accepted request.
        CoroutineScope(Dispatchers.Main).launch {
            initializeAdTimer()
            requestAdAndPlay(context, configuration, isTestAds,adUnitId,moment)
        }
    }

    /**
     * Delegates to the playback manager without touching this class's state.
     */
    fun skipAd() = playbackManager.skipAd()

    fun stopAd() = playbackManager.stopAd()

    /**
     * Removes the six subscriptions made in init and disposes the timer. It does not end an active
     * segment or clear requestInProgress.
     */
    fun unsubscribeCallback() {
        playbackManager.onAdPlaybackCompleted.remove(::handleAdPlaybackResult)
        playbackManager.onAdPlaybackStarted.remove(::handleAdPlaybackStarted)
        playbackManager.onMuteStateChanged.remove(onMuteStateChanged)

        pauseManager.onFirstPauseReasonAdded.remove(onFirstPauseReasonAdded)
        pauseManager.onAllPauseReasonsRemoved.remove(onAllPauseReasonsRemoved)
        pauseManager.onPauseReasonAdded.remove(onPauseReasonAdded)
        adTimer?.cleanup()
    }
}
