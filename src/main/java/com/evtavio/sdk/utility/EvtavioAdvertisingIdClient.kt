/*
 * Subscribers must be registered before the thread starts, because run notifies the callback list
 * once and the ID is not kept for later subscribers. Callbacks run on this worker thread. They
 * receive the advertising ID, notFound when the lookup fails or returns null, or an empty string
 * after a callback throws.
 */
package com.evtavio.sdk.utility

import android.content.Context
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.managers.exceptions.EvtavioNullPointerException
import com.google.android.gms.ads.identifier.AdvertisingIdClient

// Retrieves the advertising ID on a background thread and notifies the subscribed callbacks.
class EvtavioAdvertisingIdClient(val context: Context, private val amDebug: IAMDebug) : Thread() {
    private val notFound: String = "NOT_FOUND"
    private var evtavioException: String = "Vexora Exception Manager:"
    private var unExpectedError: String = "An unexpected error occurred:"
    private val advertisingIdClientCallback: MutableList<IAdvertisingIdClientCallback> = mutableListOf()

    override fun run() {
        try {
            // getAdvertisingId never throws, so the catch branches run only if a callback throws.
            // Callbacks are then notified again with an empty string.
            notifyCallbacks(getAdvertisingId(context))
        } catch (e: EvtavioNullPointerException) {
            // Callbacks notified before the throwing one receive a second call: if A succeeds and
            // B throws, A gets the ID and then "".
            notifyCallbacks("")
            amDebug.log("$evtavioException ${e.message}")
        } catch (e: Exception) {
            notifyCallbacks("")
            amDebug.log("$unExpectedError ${e.message}")
        } finally {
            interrupt()
        }
    }

    private fun getAdvertisingId(context: Context): String {
        return try {
            // getAdvertisingIdInfo blocks and may not be called on the main thread, so run must
            // execute on a started thread, not through a direct call.
            AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: notFound
        } catch (_: Exception) {
            notFound
        }
    }

    private fun notifyCallbacks(advertisingId: String) {
        advertisingIdClientCallback.forEach { callback ->
            callback.onAdvertisingIdRetrieve(advertisingId)
        }
    }

    fun subscribeAdvertisingIdClient(observer: IAdvertisingIdClientCallback) {
        advertisingIdClientCallback += observer
    }
}
