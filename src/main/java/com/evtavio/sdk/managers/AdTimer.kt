/*
 * Times one audio ad by posting itself to a Handler, the main looper by default, and running again
 * every 16 ms until stopped. Each tick works out elapsed wall-clock milliseconds, sends countdown,
 * progress, quartile and one-shot skip and mute delay signals through the nullable callbacks, and
 * stops once the creative duration is reached. setAd must come before startTimer, because a tick
 * with no ad returns without rescheduling. stopTimer clears the ad, so each restart needs setAd
 * again.
 */
package com.evtavio.sdk.managers

import android.os.Handler
import android.os.Looper
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.utility.IAMDebug

internal class AdTimer(
    private val amDebug: IAMDebug,
    private val handler: Handler = Handler(Looper.getMainLooper())
) : Runnable {

    // Callbacks
    var onProgressUpdate: ((progress: Float) -> Unit)? = null
    var onCountdownUpdate: ((countdownSeconds: Long) -> Unit)? = null
    var onQuartileEvent: ((event: TrackingEvent) -> Unit)? = null
    var onSkipDelayReached: (() -> Unit)? = null
    var onMuteDelayReached: (() -> Unit)? = null
    var onTimerCompleted: (() -> Unit)? = null

    // Timer state
    private var startTime: Long = 0
    private var elapsedTimeWhenPaused: Long = 0
    private var isRunning: Boolean = false
    private var isPaused: Boolean = false
    private var currentAd: InternalAudioAd? = null

    // Event tracking
    private val firedQuartiles = mutableSetOf<TrackingEvent>()
    private var skipDelayTriggered = false
    private var muteDelayTriggered = false

    // Configuration
    private val milliSecondsDivisor = 60

    fun setAd(ad: InternalAudioAd) {
        currentAd = ad
    }

    fun startTimer() {
        try {
            // Resets all per-run state so a new start fires quartiles and delays again; failures
            // are logged, not thrown.
            startTime = System.currentTimeMillis()
            elapsedTimeWhenPaused = 0
            isRunning = true
            isPaused = false
            firedQuartiles.clear()
            skipDelayTriggered = false
            muteDelayTriggered = false
            
            handler.post(this)
            amDebug.log("AdTimer started for ad: ${currentAd?.id}")
        } catch (e: Exception) {
            amDebug.log("Error starting AdTimer: ${e.message}")
        }
    }

    fun pauseTimer() {
        if (isRunning && !isPaused) {
            // This is captured while isPaused is still false, so getCurrentElapsedTime reads the
            // clock and not the saved value.
            elapsedTimeWhenPaused = getCurrentElapsedTime()
            isPaused = true
            handler.removeCallbacks(this)
            amDebug.log("AdTimer paused")
        }
    }

    fun resumeTimer() {
        if (isRunning && isPaused) {
            // Rebases the start so elapsed time carries on: paused at 4000 ms and resumed at clock
            // T gives startTime T - 4000.
            startTime = System.currentTimeMillis() - elapsedTimeWhenPaused
            isPaused = false
            handler.post(this)
            amDebug.log("AdTimer resumed")
        }
    }

    fun stopTimer() {
        try {
            // Unlike startTimer, this leaves the skip and mute flags set; they are reset only on
            // the next start.
            isRunning = false
            isPaused = false
            handler.removeCallbacks(this)
            currentAd = null
            firedQuartiles.clear()
            amDebug.log("AdTimer stopped")
        } catch (e: Exception) {
            amDebug.log("Error stopping AdTimer: ${e.message}")
        }
    }

    fun cleanup() {
        try {
            stopTimer()
        } catch (e: Exception) {
            amDebug.log("Error during AdTimer cleanup: ${e.message}")
        }
    }

    override fun run() {
        if (!isRunning || isPaused) {
            return
        }

        val ad = currentAd ?: return

        try {
            val currentElapsedTime = getCurrentElapsedTime()
            // The duration is compared directly with elapsed milliseconds, so it is treated as
            // milliseconds.
            val adDuration = ad.creative.duration

            // Check if ad has completed
            if (currentElapsedTime >= adDuration) {
                completeTimer()
                return
            }

            // Update countdown if enabled and no skip/mute delays triggered
            if (ad.features.countdown.initialValue > 0L && !skipDelayTriggered && !muteDelayTriggered) {
                // Integer division floors the result: an initial value of 5000 and elapsed 1200
                // give 3 seconds. The countdown stops updating once either delay has fired.
                val countdownSeconds = ((ad.features.countdown.initialValue - currentElapsedTime) / 1000L)
                    .coerceAtLeast(0L)
                onCountdownUpdate?.invoke(countdownSeconds)
            }

            // Update progress
            val progressDuration = ad.features.progressBar.duration
            val progressInitialValue = ad.features.progressBar.initialValue
            // Progress counts down from the initial value: initial 30000, duration 30000 and
            // elapsed 7500 give 75. A duration of zero or less gives 0.
            val progress = if (progressDuration > 0L) {
                ((progressInitialValue - currentElapsedTime).coerceAtLeast(0L).toFloat() / progressDuration * 100f)
                    .coerceIn(0f, 100f)
            } else {
                0f
            }
            onProgressUpdate?.invoke(progress)

            // Check quartile events
            checkAndFireQuartileEvent(currentElapsedTime, adDuration)

            // Check delay events
            checkAndFireDelayEvents(currentElapsedTime, ad)

            // Schedule next update in 16ms
            handler.postDelayed(this, 16L)

        } catch (e: Exception) {
            // Reaching this skips the repost, so a failing tick ends the loop.
            amDebug.log("Error in AdTimer run: ${e.message}")
        }
    }

    private fun getCurrentElapsedTime(): Long {
        return if (isPaused) {
            elapsedTimeWhenPaused
        } else {
            System.currentTimeMillis() - startTime
        }
    }

    private fun checkAndFireQuartileEvent(currentPosition: Long, totalDuration: Long) {
        // Positions are split into 60 ms steps: a 30000 ms ad gives a first quartile of 125, a
        // midpoint of 250 and a third quartile of 375.
        val firstQuartile = totalDuration / 4 / milliSecondsDivisor
        val midpoint = (totalDuration / 2) / milliSecondsDivisor
        val thirdQuartile = (3 * totalDuration / 4) / milliSecondsDivisor
        val currentSeconds = currentPosition / milliSecondsDivisor
        
        // The branches are exclusive, so a tick checks only the first window its position falls
        // in. Each window spans six steps; for example, 125..130 covers 7500 to 7859 ms.
        if (currentSeconds in firstQuartile..(firstQuartile + 5)) {
            if (!firedQuartiles.contains(TrackingEvent.FirstQuartile)) {
                firedQuartiles.add(TrackingEvent.FirstQuartile)
                onQuartileEvent?.invoke(TrackingEvent.FirstQuartile)
            }
        } else if (currentSeconds in midpoint..(midpoint + 5)) {
            if (!firedQuartiles.contains(TrackingEvent.Midpoint)) {
                firedQuartiles.add(TrackingEvent.Midpoint)
                onQuartileEvent?.invoke(TrackingEvent.Midpoint)
            }
        } else if (currentSeconds in thirdQuartile..(thirdQuartile + 5)) {
            if (!firedQuartiles.contains(TrackingEvent.ThirdQuartile)) {
                firedQuartiles.add(TrackingEvent.ThirdQuartile)
                onQuartileEvent?.invoke(TrackingEvent.ThirdQuartile)
            }
        }

        // Complete event when within 11ms of the end
        if (currentPosition >= totalDuration - 11 && !firedQuartiles.contains(TrackingEvent.Complete) && currentPosition != 0L) {
            // run completes the timer at elapsed >= duration before this check runs. So Complete
            // fires only on a tick that lands in the last 11 ms, such as 29989..29999 ms of a
            // 30000 ms ad, and never at position 0.
            firedQuartiles.add(TrackingEvent.Complete)
            onQuartileEvent?.invoke(TrackingEvent.Complete)
        }
    }

    private fun checkAndFireDelayEvents(currentElapsedTime: Long, ad: InternalAudioAd) {
        // Check skip delay
        val skipDelay = ad.features.skip.delay
        // A delay of zero or less fires on the first tick; each delay fires at most once per
        // start.
        if (!skipDelayTriggered && currentElapsedTime >= skipDelay) {
            skipDelayTriggered = true
            onSkipDelayReached?.invoke()
            amDebug.log("Skip delay reached: ${skipDelay}ms")
        }

        // Check mute delay
        val muteDelay = ad.features.mute.delay
        if (!muteDelayTriggered && currentElapsedTime >= muteDelay) {
            muteDelayTriggered = true
            onMuteDelayReached?.invoke()
            amDebug.log("Mute delay reached: ${muteDelay}ms")
        }
    }

    private fun completeTimer() {
        try {
            // The timer is stopped first, so onTimerCompleted listeners see a stopped timer with
            // no ad set.
            stopTimer()
            onTimerCompleted?.invoke()
            amDebug.log("AdTimer completed")
        } catch (e: Exception) {
            amDebug.log("Error completing AdTimer: ${e.message}")
        }
    }
}
