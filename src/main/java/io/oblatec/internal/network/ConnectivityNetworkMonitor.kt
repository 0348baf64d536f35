/*
 * Watches Android for a network with internet capability and, when one becomes available, runs and
 * removes every callback waiting in the inherited registry. The system callback is registered
 * lazily by the start method and unregistered once the map is empty again, with the registered
 * flag guarded by a lock on this instance. Each waiting callback fires once, on the first
 * availability after it was added.
 */
package io.oblatec.internal.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import io.oblatec.internal.logging.Logger2

internal class ConnectivityNetworkMonitor(val connectivityManager: ConnectivityManager) :
    NetworkCallbackRegistry() {

    /**
     * Guarded by the lock on this instance, so register and unregister calls stay paired.
     */
    private var registered = false

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private val networkCallback = ConnectivityCallback()

    inner class ConnectivityCallback : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {

            super.onAvailable(network)
            Logger2.d("NetworkCallback: Network available. Retrying the request.")

            synchronized(callbacks) {
                val callbacksToInvoke = callbacks.values.toList()
                // A callback that registers again while being invoked lands in the cleared map, so
                // it waits for the next event and keeps listening active.
                callbacks.clear() // Clear the map after copying callbacks

                callbacksToInvoke.forEach { callback ->
                    callback.invoke()
                }

            }
            // If nothing is left waiting, system listening stops; the next registration starts it
            // again.
            synchronized(callbacks) {
                if (callbacks.isEmpty()) {
                    stopListenForSystemCallbacksIfInactive()
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun startListenForSystemCallbacksIfInactive(){
        synchronized(this){
            if (!registered){
                val request = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()

                connectivityManager.registerNetworkCallback(request,networkCallback)
                registered = true
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun stopListenForSystemCallbacksIfInactive(){
        synchronized(this){
            if (registered){
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback)
                    // Reset only on success, so after a failed unregister the next stop call tries
                    // again.
                    registered = false
                } catch (e: Exception){
                    Logger2.w("Failed to unregister network callback: ${e.message}")
                }

            }
        }
    }
}
