/*
 * Wraps the Open Measurement SDK for one ad at a time. start activates Omid once,
 * registerVerificationNode collects verification resources, and startMeasurement builds a native
 * ad session from those nodes and the ad's views. recordEvent forwards playback events, and
 * stopMeasurement finishes the session and clears the nodes. The calls need that order, since
 * measurement checks isStarted and Omid.isActive, and events need a stored measurementSession.
 * Failures inside the execute helpers are logged through amDebug, not thrown, so the public
 * Boolean results mostly show whether the call itself completed.
 */
package com.evtavio.sdk.services.openmeasurement

import android.content.Context
import android.view.View
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.VerificationNode
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.openmeasurement.util.AdSessionFactory
import com.evtavio.sdk.services.openmeasurement.util.MeasurementSession
import com.iab.omid.library.audiomob.Omid
import com.iab.omid.library.audiomob.adsession.media.Position
import com.iab.omid.library.audiomob.adsession.media.VastProperties

class OpenMeasurementService(
    context: Context,
    private val amDebug: IAMDebug
) {

    private var applicationContext = context
    private var evtavioVersion: String? = null
    private var isStarted = false
    /**
     * Holds the session from the latest successful startMeasurement; recordEvent and
     * stopMeasurement act on it.
     */
    private var measurementSession: MeasurementSession? = null
    /**
     * Grows with each registerVerificationNode call and is handed to the next ad session; only a
     * stopMeasurement that finds a session clears it.
     */
    private var verificationNodes: MutableList<VerificationNode> = mutableListOf()

    /**
     * Throws "Not started." before start succeeds, and "Omid is not active." if Omid is inactive
     * afterwards; callers rely on the exception to abort.
     */
    private fun checkStarted() {
        if (isStarted) {
            if (!Omid.isActive()) {
                throw Exception("Omid is not active.")
            }
        } else {
            throw Exception("Not started.")
        }
    }

    private fun executeRecordEvent(event: Int) {
        try {
            // The Int is an enum ordinal: 0 selects the first declared TrackingEvent, and an index
            // outside entries throws and is logged below.
            val trackingEvent = TrackingEvent.entries[event]
            measurementSession?.recordEvent(trackingEvent)
                ?: throw Exception("No active measurement session.")
            amDebug.log("Open Measurement $trackingEvent event recorded.")
        } catch (e: Exception) {
            amDebug.log("Open Measurement failed to record event ($event): ${e.message}")
        }
    }

    /**
     * Rejects a repeat start and a null or empty version, then activates Omid with the stored
     * context. isStarted is set only after Omid.isActive confirms activation, so a failed attempt
     * can be retried.
     */
    private fun executeStart(version: String?) {
        try {
            if (isStarted) {
                throw Exception("Already started.")
            }

            if (version == null) {
                throw Exception("Version is null.")
            }

            if (version.isEmpty()) {
                throw Exception("Version is empty.")
            }

            evtavioVersion = version
            Omid.activate(applicationContext)
            if (!Omid.isActive()) {
                throw Exception("Omid didn't activate.")
            }
            isStarted = true
            amDebug.log("Open Measurement started (SDK: $version).")
        } catch (e: Exception) {
            amDebug.log("Open Measurement failed to start: OM SDK failed to activate: ${e.message}")
        }
    }

    private fun executeStartMeasurement(
        duration: Long,
        skipOffset: Long,
        isSkippable: Boolean,
        view: View?,
        impressionDelay: Long,
        skipButton: View?,
        countdownText: View?,
        adProgressBar: View?,
        reportButton: View?,
        infoIcon: View?,
        contentLoaded: Boolean,
        muteIcon: View?,
        unmuteIcon: View?
    ) {
        try {

            checkStarted()
            // Zero duration is rejected before any ad session is created.
            if (duration == 0L) {
                throw Exception("duration is invalid: 0.")
            }

            val adSession = AdSessionFactory.getNativeAdSession(
                context = applicationContext,
                customReferenceData = null,
                verificationNodes = verificationNodes,
                version = evtavioVersion,
                audioView = view,
                skipButton = skipButton,
                countdownTextView = countdownText,
                adProgressBar = adProgressBar,
                reportButton = reportButton,
                buttonInfo = infoIcon,
                addFriendlyObstructions = contentLoaded,
                amDebug = amDebug,
                muteBtn = muteIcon,
                unmuteBtn = unmuteIcon
            )

            val session = MeasurementSession(adSession, duration, impressionDelay, amDebug)
            session.startAdSession()

            // Only the skippable variant carries skipOffset; both pass true and
            // Position.STANDALONE.
            val vastProperties: VastProperties = if (isSkippable) {
                VastProperties.createVastPropertiesForSkippableMedia(skipOffset, true, Position.STANDALONE)
            } else {
                VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
            }

            session.adEventsLoaded(vastProperties)

            // Stored only after the session starts and its loaded event is sent, so a failure in
            // any earlier step leaves the previous measurementSession in place.
            measurementSession = session
            amDebug.log("Open Measurement ad session started.")
        } catch (e: Exception) {
            amDebug.log("Open Measurement failed to start measuring ad session: ${e.message}")
        }
    }

    /**
     * Returns true once executeRecordEvent returns; an unknown ordinal or a missing session is
     * logged there instead of giving false.
     */
    fun recordEvent(event: Int): Boolean {
        return try {
            executeRecordEvent(event)
            true
        } catch (e: Exception) {
            amDebug.log("Open Measurement record event runnable failed: ${e.message}")
            false
        }
    }

    fun registerVerificationNode(vendor: String, resource: String, parameters: String?) {
        try {
            // Not being started is only logged; the node is still added and used by a later
            // startMeasurement.
            if (!isStarted) {
                amDebug.log("OMIDEvtavioSDK is not activated.")
            }
            val verificationNode = VerificationNode(vendor, resource, parameters)
            verificationNodes.add(verificationNode)
        } catch (e: Exception) {
            amDebug.log("Failed to register verification node: $e")
            // Any failure is rethrown to the caller, unlike the other public methods.
            throw Exception("OM SDK failed to activate: ${e.message}")
        }
    }

    fun start(version: String?): Boolean {
        return try {
            // A repeat call returns true at once, so executeStart never logs "Already started."
            // from here.
            if (isStarted) {
                return true
            }
            executeStart(version)
            true
        } catch (e: Exception) {
            amDebug.log("Open Measurement start runnable failed: ${e.message}")
            false
        }
    }

    fun startMeasurement(
        duration: Long,
        skipOffset: Long,
        isSkippable: Boolean,
        view: View?,
        impressionDelay: Long,
        skipButton: View?,
        countdownText: View?,
        adProgressBar: View?,
        reportButton: View?,
        infoIcon: View?,
        contentLoaded: Boolean,
        muteIcon: View?,
        unmuteIcon: View?
    ): Boolean {
        return try {
            // Checked here too, so an unstarted or inactive SDK gives false; errors after this
            // point are logged inside executeStartMeasurement and still give true.
            checkStarted()
            executeStartMeasurement(
                duration,
                skipOffset,
                isSkippable,
                view,
                impressionDelay,
                skipButton,
                countdownText,
                adProgressBar,
                reportButton,
                infoIcon,
                contentLoaded,
                muteIcon,
                unmuteIcon
            )
            true
        } catch (e: Exception) {
            amDebug.log("Open Measurement start measurement runnable failed: ${e.message}")
            false
        }
    }

    fun stopMeasurement(): Boolean {
        return try {
            executeStopMeasurement()
            true
        } catch (e: Exception) {
            amDebug.log("Open Measurement stop measurement runnable failed: ${e.message}")
            false
        }
    }

    private fun executeStopMeasurement() {
        try {
            // The throw skips the clear, so verificationNodes are kept when no session exists; the
            // finished session stays in measurementSession.
            measurementSession?.finishAdSession() ?: throw Exception("No active measurement session.")
            verificationNodes.clear()
            amDebug.log("Open Measurement ad session finished.")
        } catch (e: Exception) {
            amDebug.log("Open Measurement failed to finish ad session: ${e.message}")
        }
    }

}
