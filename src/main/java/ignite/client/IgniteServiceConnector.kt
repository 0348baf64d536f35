package ignite.client

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback

/** Connecting to and disconnecting from the Ignite host service (IIgniteService's base). */
interface IgniteServiceConnector {
    fun connect(callback: IConnectionCallback)

    fun disconnect(callback: IConnectionCallback?)
}
