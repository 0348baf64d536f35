/*
 * Mutable SDK configuration shared by reference between managers, such as the location manager
 * writing geoLocation. It also decides whether an advertising ID may be used.
 */
package com.evtavio.sdk.managers

import android.location.Location
import com.evtavio.sdk.data.requests.TrackingPreference

/**
 * The internal constructor limits creation to this module.
 */
class EvtavioSettings internal constructor() {
    //check default before each increment or changes
    var sendGeoLocation: Boolean = false
    var trackingPreference: TrackingPreference = TrackingPreference.NO_ADVERTISING_ID
    var sendAdvertisingId: Boolean = true
    var geoLocation: Location? = null
    var backgroundModeEnabled = false
    var bundleId: String? = null
    var apiKey: String? = null
    var sendAndroidIdAsFallback = false
    var onlySendContextualSignals = false
    var doNotSendAnyDeviceIdsForNonConsentedUsers : Boolean = false
    private val NOT_FOUND = "NOT_FOUND"
    private val ADVERTISING_ID_EMPTY = "00000000-0000-0000-0000"

    /**
     * True only when sendAdvertisingId is on, the ID is non-empty, not the NOT_FOUND marker, and
     * does not contain ADVERTISING_ID_EMPTY. With sendAdvertisingId false, every ID is rejected.
     */
    fun isAdvertisingIdValid(advertisingId: String): Boolean {
        return (
                sendAdvertisingId
                        && advertisingId.isNotEmpty()
                        && advertisingId != NOT_FOUND
                        && !advertisingId.contains(ADVERTISING_ID_EMPTY)
                )
    }
}
