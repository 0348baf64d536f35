/*
 * Keeps a session whose presence marks the connection as authenticated; only
 * SessionCallback.onSuccess sets it and disconnect clears it. authenticate and reAuthenticate both
 * wrap an AuthorizeAction in measure, and that action sends the request through the action
 * handler. The callbacks log the result, send an analytics event while the context is alive, store
 * the session on success, and then run their success or error handler. Context and listener are
 * held weakly, so each use allows for them being gone.
 */
package auth

import analytics.AnalyticsSender
import android.content.Context
import ignite.service.ActionHandler
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import dispatch.AuthRequestBuilder
import dispatch.ConnectionListener
import dispatch.Request2
import ignite.client.runOnUiThread
import ignite.client.JsonValueConverter
import logging.Logger2
import java.lang.ref.WeakReference

class SessionConnection(
    logger: Logger2?, actionHandler: ActionHandler?, val contextRef: WeakReference<Context>,
    val listenerRef: WeakReference<ServiceConnectionListener>,
    val clientId: String?,
    private val apiKey: String
) :
    AuthConnection(logger, actionHandler) {
    /**
     * Null means not authenticated; a token is available only while this is set.
     */
    private var session: Session? = null

    override fun authenticate(params: AuthenticateParams) {
        val callback =
            AuthRequestBuilder().build(Request2.AuthRequest(DefaultSessionCallback()), null)
        measure(Unit, AuthorizeAction(this, apiKey, callback))
    }

    override fun getToken(): String? {
        return session?.token
    }

    override fun isAuthenticated(): Boolean {
        return session != null
    }

    override fun disconnect() {
        session = null
    }

    override fun reAuthenticate(params: ReAuthenticateParams) {
        // Renewal needs an existing session; without one it only logs a warning and sends nothing.
        if (!isAuthenticated()) {
            logger?.warn("[Ignite Svc Cxn API] try to call reAuthenticate before authentication")
            return
        }
        // A null callback means no request is sent.
        params.callback?.let {
            if (it is ConnectionListener) {
                // The EmptySessionCallback keeps the default handlers, so apart from logging,
                // analytics and storing the session it notifies nobody.
                it.setListener(EmptySessionCallback())
            }
            measure(Unit, AuthorizeAction(this, apiKey, it))
        }
    }

    inner class EmptySessionCallback :
        SessionCallback()

    inner class DefaultSessionCallback : SessionCallback(
        SuccessHandler(this@SessionConnection),
        ErrorHandler2(this@SessionConnection)
    )

    private class SuccessHandler(private val connection: SessionConnection) : () -> Unit {
        override fun invoke() {
            // The connected notice is posted through runOnUiThread.
            runOnUiThread(ConnectedNotifier(connection))
        }
    }

    private class ErrorHandler2(private val connection: SessionConnection) :
        (Error) -> Unit {
        override fun invoke(error: Error) {
            // Unlike success, the error goes straight to the listener without runOnUiThread.
            connection.listenerRef.get()?.reportError(error)
        }
    }

    abstract inner class SessionCallback(
        private val successHandler: () -> Unit = EmptyAction,
        private val errorHandler: (error: Error) -> Unit = EmptyErrorAction
    ) {
        /**
         * Logs the failure and sends an analytics event carrying the error message if the context
         * still exists, then runs the error handler.
         */
        fun onError(error: Error) {
            val contextContentRef = contextRef.get()
            logger?.log("[Ignite Svc Cxn API] authorisation for ${contextContentRef?.packageName} with client id: $clientId failed")
            contextContentRef?.let {
                AnalyticsSender.sendEvent(
                    it,
                    110004,
                    error.message
                )
            }
            errorHandler(error)
        }

        fun onSuccess(session: Session) {
            val contextContentRef = contextRef.get()
            logger?.log("[Ignite Svc Cxn API] session for ${contextContentRef?.packageName} was updated: $session")
            // The session is stored before the success handler runs, so a notified listener
            // already sees isAuthenticated as true and can read the token.
            this@SessionConnection.session = session
            contextContentRef?.let {
                AnalyticsSender.sendEvent(
                    it,
                    110003,
                    null
                )
            }
            successHandler()
        }
    }
}
