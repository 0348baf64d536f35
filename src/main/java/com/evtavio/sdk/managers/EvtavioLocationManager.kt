/*
 * Fetches the device location through the fused location provider and copies it into the shared
 * EvtavioSettings, gated by its sendGeoLocation flag. getGeoLocations creates the client, then
 * asks for the cached last location and falls back to a high-accuracy fresh request when none
 * exists. Results arrive asynchronously in success listeners, which recheck the flag before
 * storing anything. setSendGeoLocation(false) clears both the local and the shared copy.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.evtavio.sdk.interfaces.managers.ILocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource

class EvtavioLocationManager(
    private var evtavioSettings: EvtavioSettings
) : ILocationManager {
    //region User location
    private var lastLocation: Location? = null

    /**
     * Assigned only in getGeoLocations, so both private fetchers, which use !!, must run after it.
     */
    private var client: FusedLocationProviderClient? = null

    @SuppressLint("MissingPermission")
    private fun getCurrentLocation() {
        client!!.getCurrentLocation(
            Priority.PRIORITY_HIGH_ACCURACY,
            CancellationTokenSource().token
        )
            .addOnSuccessListener {
                // Rechecked because the flag may have been turned off while the request was
                // pending, and a late result must not be stored.
                if (!evtavioSettings.sendGeoLocation) return@addOnSuccessListener
                it?.let {
                    lastLocation = it
                    evtavioSettings.geoLocation = lastLocation
                }
            }
    }

    // Falls back to requesting a fresh location when no cached one exists
    @SuppressLint("MissingPermission")
    private fun getLastKnownLocation() {
        client!!.lastLocation.addOnSuccessListener {
            if (!evtavioSettings.sendGeoLocation) return@addOnSuccessListener
            if (it != null) {
                lastLocation = it
                evtavioSettings.geoLocation = lastLocation
            } else getCurrentLocation()
        }
    }

    override fun getGeoLocations(context: Context) {
        // Opting out also drops the cached location, but leaves settings.geoLocation untouched.
        if (!evtavioSettings.sendGeoLocation) {
            lastLocation = null
            return
        }

        client = LocationServices.getFusedLocationProviderClient(context)
        getLastKnownLocation()
    }

    override fun getSendGeoLocation(): Boolean {
        return evtavioSettings.sendGeoLocation
    }

    override fun setSendGeoLocation(sendGeoLocation: Boolean) {
        evtavioSettings.sendGeoLocation = sendGeoLocation

        // Clearing both copies keeps an old location from being sent after opt-out.
        if (!sendGeoLocation) {
            lastLocation = null
            evtavioSettings.geoLocation = null
        }
    }
}
//endregion
