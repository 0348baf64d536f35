/*
 * Gathers geolocations through a Context and holds a switch for sending them.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context

interface ILocationManager {
    fun getGeoLocations(context: Context)
    fun getSendGeoLocation(): Boolean
    fun setSendGeoLocation(sendGeoLocation: Boolean)
}
