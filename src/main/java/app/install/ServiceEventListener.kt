package app.install

import com.welsavel.ignite.cl.aidl.client.models.error.Error

/** Told about an error of the connection itself. */
interface ServiceEventListener {
    fun reportError(error: Error)
}
