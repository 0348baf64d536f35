package io.oblatec.internal.network

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Callbacks are one-shot: a monitor runs each stored callback once, then clears the map.
 */
internal abstract class NetworkCallbackRegistry {

    val callbacks = ConcurrentHashMap<UUID, () -> Unit>()

    /**
     * Listening starts first; the callback stays stored under the returned random UUID.
     */
    fun registerNetworkCallback(availabilityCallback: (() -> Unit)): UUID {
        startListenForSystemCallbacksIfInactive()
        val uid = UUID.randomUUID()
        synchronized(callbacks) {
            callbacks[uid] = availabilityCallback
        }
        return uid
    }

    abstract fun startListenForSystemCallbacksIfInactive()

    abstract fun stopListenForSystemCallbacksIfInactive()
}
