/*
 * Wraps a callback and an error into a no-argument action that passes the error to the callback's
 * onError when invoked.
 */
package dispatch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error

class ErrorCallbackNotifier(
    private val callback: IResponseCallback<*, Error, *>,
    private val error: Error,
) : () -> Unit {

    override fun invoke() {
        callback.onError(error)
    }
}
