/*
 * Turns the generic host callback into session answers: an onResult message is handled as an
 * error, and the four request-progress signals are ignored.
 */
package dispatch

import auth.SessionConnection
import ignite.service.AuthCallbackStub

/** Answer of an authorize request: a session, or an error. */
abstract class ConnectionListener : AuthCallbackStub() {
    abstract fun onError(error: String?)

    abstract override fun onSession(session: String?)

    abstract fun setListener(listener: SessionConnection.SessionCallback?)

    override fun onResult(result: String?) = onError(result)

    override fun onRequestStarted(qId: String?) {}

    override fun onRequestSkipped(qId: String?) {}

    override fun onRequestCompleted(qId: String?) {}

    override fun onRequestFailed(qId: String?) {}
}
