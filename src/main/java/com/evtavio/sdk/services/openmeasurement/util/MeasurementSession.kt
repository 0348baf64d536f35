/*
 * Wraps one OMID ad session and turns the SDK's tracking events into OMID ad and media event
 * calls. The MediaEvents and AdEvents objects are created when the instance is built, so they
 * exist before startAdSession starts the session. adEventsLoaded, recordEvent and finishAdSession
 * all act on that same session.
 */
package com.evtavio.sdk.services.openmeasurement.util

import android.os.Handler
import android.os.Looper
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.iab.omid.library.audiomob.adsession.AdEvents
import com.iab.omid.library.audiomob.adsession.AdSession
import com.iab.omid.library.audiomob.adsession.media.InteractionType
import com.iab.omid.library.audiomob.adsession.media.MediaEvents
import com.iab.omid.library.audiomob.adsession.media.VastProperties

internal class MeasurementSession(
    private val adSession: AdSession,
    private val adDuration: Long,
    private val delayInMills: Long,
    private val amDebug: IAMDebug,
) {
    private val mediaEvents: MediaEvents = MediaEvents.createMediaEvents(adSession)
    private val adEvents: AdEvents = AdEvents.createAdEvents(adSession)

    fun startAdSession() {
        adSession.start()
    }

    @Throws(Exception::class)
    fun recordEvent(trackingEvent: TrackingEvent) {
        when (trackingEvent) {
            // The impression is posted to the main looper after delayInMills, so recordEvent
            // returns at once; a failure there is only logged and cannot reach the caller.
            TrackingEvent.Impression -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        adEvents.impressionOccurred()
                    } catch (e: Exception) {
                        amDebug.log("Open Measurement failed to record event (impression): $e")
                    }
                }, delayInMills)
            }
            TrackingEvent.Start -> {
                // A zero or negative duration throws before any media start is sent; for example 0
                // throws "Invalid ad duration: 0". The volume is always reported as full, 1.0.
                if (adDuration <= 0) {
                    throw Exception("Invalid ad duration: $adDuration")
                }
                mediaEvents.start(
                    adDuration.toFloat(),
                    1.0f,
                )
            }
            TrackingEvent.FirstQuartile -> {
                mediaEvents.firstQuartile()
            }
            TrackingEvent.Midpoint -> {
                mediaEvents.midpoint()
            }
            TrackingEvent.ThirdQuartile -> {
                mediaEvents.thirdQuartile()
            }
            TrackingEvent.Complete -> {
                mediaEvents.complete()
            }
            TrackingEvent.Pause -> {
                mediaEvents.pause()
            }
            TrackingEvent.Resume -> {
                mediaEvents.resume()
            }
            TrackingEvent.Skip -> {
                mediaEvents.skipped()
            }
            TrackingEvent.Clickthrough -> {
                mediaEvents.adUserInteraction(InteractionType.CLICK)
            }
            else -> {
                // Any TrackingEvent not listed above throws; unlike the impression, errors from
                // the direct media calls also propagate to the caller.
                throw Exception("Invalid tracking event: $trackingEvent")
            }
        }
    }

    fun adEventsLoaded(vastProps: VastProperties) {
        adEvents.loaded(vastProps)
    }

    fun finishAdSession() {
        adSession.finish()
    }
}
