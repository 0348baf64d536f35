/*
 * Connects the SDK's ad lifecycle to an OpenMeasurementService. It starts the service when
 * constructed, begins a measurement session when a banner is shown for an ad that has verification
 * nodes, forwards the OM-relevant tracking events, and stops the session on request. Calls into
 * the service go through runOnMainThread, which runs them inline on the main thread or posts them
 * there. Two flags hold the shared state: isOMStarted gates everything, and isOMMeasuring decides
 * whether an event is sent at once or queued in pendingEvents. The expected order is construction,
 * then startMeasurement through the banner listener, then recordEvents, then stopMeasurement, with
 * unsubscribeCallbacks detaching both listeners.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.exceptions.EvtavioOpenMeasurementException
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.services.openmeasurement.OpenMeasurementService

class OpenMeasurementManager(
    private var context: Context,
    private var logger: IAMDebug,
    private val trackingEventManager: TrackingEventManager,
    private val openMeasurementService: OpenMeasurementService = OpenMeasurementService(context, logger),
    private val sessionRepository: SessionRepository,
    private val uiManager: UiManager,
    private val errorHandler: ErrorHandler,
    private val sdkVersion: String
) {
    /**
     * Set by initializeOM and false until that start has run and succeeded; while it is false,
     * recordEvents drops events instead of queuing them.
     */
    private var isOMStarted: Boolean = false
    /**
     * True only between a successful startMeasurement and a successful stopMeasurement; a failed
     * stop leaves it true.
     */
    private var isOMMeasuring: Boolean = false
    private val evtavioExceptions = "Evtavio Exception Manager:"
    /**
     * Last ad passed to startMeasurement, kept so that later error reports can carry its id.
     */
    private var audioAd: InternalAudioAd? = null
    private val pendingEvents = mutableListOf<TrackingEvent>()

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Held in a field so that unsubscribeCallbacks can remove the exact instance added in init;
     * bannerDisplayedListener is held for the same reason.
     */
    private var initiateEventRecording: (TrackingEvent) -> Unit = { event ->
        recordEvents(event)
    }

    private val bannerDisplayedListener: (
        Boolean,
        View?,
        InternalAudioAd?,
        View?,
        View?,
        View?,
        View?,
        View?,
        View?,
        View?
    ) -> Unit = { contentLoaded, view, ad, skipButton, countdownText, adProgressBar, reportButton, infoIcon, muteIcon, unmuteIcon ->
        if (ad != null && ad.verification.nodes.isNotEmpty()) {
            // The arguments are reordered here, since contentLoaded comes first in the listener
            // but is passed after infoIcon; an ad that is null or has no verification nodes never
            // starts a measurement.
            startMeasurement(ad, view, skipButton, countdownText, adProgressBar, reportButton, infoIcon, contentLoaded, muteIcon, unmuteIcon)
        }
    }

    init {
        trackingEventManager.onTrackingEventFired.add(initiateEventRecording)
        uiManager.onBannerDisplayed.add(bannerDisplayedListener)
        // When the manager is built off the main thread this start is posted, so events fired
        // before it runs find isOMStarted false and are dropped.
        initializeOM()
    }

    private fun initializeOM() = runOnMainThread {
        try {
            isOMStarted = openMeasurementService.start(sdkVersion)
            if (!isOMStarted) {
                val message = "Failed to start Evtavio Open Measurement due to an error."
                logger.log(message)
                // Throwing sends a false result into the same catch as a thrown error, so both are
                // logged and reported once.
                throw EvtavioOpenMeasurementException(message)
            }
        } catch (e: Exception) {
            logger.log("$evtavioExceptions ${e.message}")
            errorHandler.recordError(error = UnknownError(message = "Failed to initialize OM ${e.message}"))
        }
    }

    /**
     * Ten events count for OM, and recordEvents ignores any other TrackingEvent.
     */
    private fun isOMEvent(event: TrackingEvent): Boolean {
        return event == TrackingEvent.Impression ||
            event == TrackingEvent.Start ||
            event == TrackingEvent.FirstQuartile ||
            event == TrackingEvent.Midpoint ||
            event == TrackingEvent.ThirdQuartile ||
            event == TrackingEvent.Complete ||
            event == TrackingEvent.Pause ||
            event == TrackingEvent.Resume ||
            event == TrackingEvent.Skip ||
            event == TrackingEvent.Clickthrough
    }

    private fun processPendingEvents() {
        if (pendingEvents.isNotEmpty()) {
            // The queue is copied and cleared before replay, so it is already empty when sending
            // starts; each event has its own try, so one failure doesn't stop the rest.
            val eventsToProcess = pendingEvents.toList()
            pendingEvents.clear()
            eventsToProcess.forEach { event ->
                try {
                    if (!openMeasurementService.recordEvent(event.intValue)) {
                        logger.log("Failed to record queued event: $event")
                    }
                } catch (e: Exception) {
                    errorHandler.recordError(error = UnknownError(message = "Failed to stop OM measuring ${e.message}"), adId = audioAd?.id)
                    logger.log("$evtavioExceptions ${e.message}")
                }
            }
        }
    }

    private fun runOnMainThread(action: () -> Unit) {
        // On the main thread the action finishes before this returns; on any other thread it is
        // posted and runs later, so the caller returns before its flag changes take effect.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }

    private fun startMeasurement(ad: InternalAudioAd, view: View?, skipButton: View?, countdownText: View?, adProgressBar: View?, reportButton: View?, infoIcon: View?, contentLoaded: Boolean, muteIcon: View?, unmuteIcon: View?) = runOnMainThread {
        val duration = ad.creative.duration
        // Stored before the guards, so the id is replaced even when this call is refused because a
        // measurement is already running.
        this.audioAd = ad

        if (this.isOMMeasuring) {
            logger.log("Can't start OM measurement, measurement already in progress.")
            return@runOnMainThread
        }

        // Returns without a log entry, so nothing is registered or started.
        if (!isOMStarted) return@runOnMainThread

        try {
            ad.verification.nodes.forEach { node ->
                openMeasurementService.registerVerificationNode(
                    node.vendor,
                    node.resource,
                    node.parameters
                )
            }

            // omImpressionDelay is converted to Long for the service, and the skip delay and
            // isSkippable come from the ad itself.
            this.isOMMeasuring = openMeasurementService.startMeasurement(
                duration,
                ad.features.skip.delay,
                ad.isSkippable,
                view,
                sessionRepository.omImpressionDelay.toLong(),
                skipButton,
                countdownText,
                adProgressBar,
                reportButton,
                infoIcon,
                contentLoaded,
                muteIcon,
                unmuteIcon
            )

            if (!isOMMeasuring) {
                val message = "Failed to start Evtavio Open Measurement measuring due to an error."
                throw EvtavioOpenMeasurementException(message)
            }

            // 启动测量成功后，立即处理队列中的事件
            processPendingEvents()
        } catch (e: Exception) {
            logger.log("$evtavioExceptions ${e.message}")
            errorHandler.recordError(error = UnknownError(message = "Failed to start OM measuring ${e.message}"), adId = ad.id)
        }
    }

    internal fun recordEvents(event: TrackingEvent) {
        // Both checks run on the calling thread, before anything is posted.
        if (!isOMStarted || !isOMEvent(event)) return

        // Until measurement is running, OM events are held here and replayed in arrival order once
        // startMeasurement succeeds. They are discarded when the ad's measurement is stopped, even
        // if it never started.
        if (!isOMMeasuring) {
            pendingEvents.add(event)
            return
        }

        runOnMainThread {
            try {
                if (!openMeasurementService.recordEvent(event.intValue)) {
                    val message = "Failed to record Evtavio Open Measurement event $event due to an error."
                    throw EvtavioOpenMeasurementException(message)
                }
            } catch (e: Exception) {
                errorHandler.recordError(error = UnknownError(message = "Failed to record OM measuring ${e.message}"), adId = audioAd?.id)
                logger.log("$evtavioExceptions ${e.message}")
            }
        }
    }

    internal fun stopMeasurement() {
        // Cleared before the guards, so queued events are dropped even when no measurement was
        // running.
        pendingEvents.clear()
        if (!isOMStarted || !isOMMeasuring) return
        runOnMainThread {
            try {
                // The service returns true when a stop succeeds, so negating it leaves
                // isOMMeasuring false on success and true on failure, and the failure case then
                // throws into the catch.
                isOMMeasuring = !openMeasurementService.stopMeasurement()
                if (isOMMeasuring) {
                    val message = "Failed to stop Evtavio Open Measurement measuring due to an error."
                    throw EvtavioOpenMeasurementException(message)
                }
            } catch (e: Exception) {
                logger.log("$evtavioExceptions ${e.message}")
                errorHandler.recordError(error = UnknownError(message = "Failed to stop Evtavio Open Measurement measuring  ${e.message}"), adId = audioAd?.id)
            }
        }
    }

    /**
     * Removes the tracking listener and the banner listener added in init.
     */
    fun unsubscribeCallbacks() {
        // Only detaches the listeners; a running measurement and any queued events are left as
        // they are.
        trackingEventManager.onTrackingEventFired.remove(initiateEventRecording)
        uiManager.onBannerDisplayed.remove(bannerDisplayedListener)
    }
}
