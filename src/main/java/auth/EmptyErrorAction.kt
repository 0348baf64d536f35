/*
 * A shared error handler that ignores the error, used as the default for session callbacks.
 */
package auth

import com.welsavel.ignite.cl.aidl.client.models.error.Error

object EmptyErrorAction : (Error) -> Unit {
    override fun invoke(error: Error) {
        // no-op
    }
}
