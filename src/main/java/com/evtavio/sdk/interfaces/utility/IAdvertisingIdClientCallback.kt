/*
 * Called with the advertising id once it has been retrieved.
 */
package com.evtavio.sdk.interfaces.utility

interface IAdvertisingIdClientCallback {
    fun onAdvertisingIdRetrieve(advertisingId: String)
}
