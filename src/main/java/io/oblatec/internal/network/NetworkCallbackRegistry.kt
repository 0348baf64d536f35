package io.oblatec.internal.network

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Callbacks are one-shot: a monitor runs each stored callback once, then clears the map.
 */
internal abstract class NetworkCallbackRegistry {

    val callbacks = ConcurrentHashMap<UUID, () -> Unit>()

    /**
     * The callback is stored under the returned random UUID before listening starts, so an
     * availability reported at once already finds it.
     */
    fun registerNetworkCallback(availabilityCallback: (() -> Unit)): UUID {
        val uid = UUID.randomUUID()
        synchronized(callbacks) {
            callbacks[uid] = availabilityCallback
        }
        startListenForSystemCallbacksIfInactive()
        return uid
    }

    abstract fun startListenForSystemCallbacksIfInactive()

    abstract fun stopListenForSystemCallbacksIfInactive()
}
