/*
 * A listener list run with each TrackingEvent that fires.
 */
package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.TrackingEvent

interface ITrackingEventManager {
    var onTrackingEventFired: MutableList<(TrackingEvent) -> Unit>
}
