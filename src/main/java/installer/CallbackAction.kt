/*
 * Re-runs authentication for a pending action: run wraps the action state and an optional observer
 * in an auth callback and hands it to the auth connection's reAuthenticate.
 */
package installer

import auth.AuthConnection
import auth.AuthConnection.ReAuthenticateParams
import app.install.Observer
import installer.RequestHandler.RequestParams
import dispatch.Request2
import dispatch.AuthRequestBuilder

internal class CallbackAction(
    authConnection: AuthConnection?,
    params: Params
) : RequestHandler<CallbackAction.Params>(params, authConnection = authConnection) {
    override fun run(actionState: ActionState) {
        // With no auth connection the call is a silent no-op, and the observer is never reached.
        val authConnection = authConnection ?: return
        val authCallback = AuthRequestBuilder().build(
            Request2.ActionResult(actionState, params.targetCallback),
            null
        )
        authConnection.reAuthenticate(ReAuthenticateParams(authCallback))
    }

    data class Params(val targetCallback: Observer? = null) : RequestParams()
}
