/*
 * Declares what an authenticating connection must provide: fetching a token, checking and dropping
 * authentication, and starting or renewing authorization.
 */
package auth

import app.install.BaseConnection
import ignite.service.ActionHandler
import ignite.service.AuthCallback
import logging.Logger2

/**
 * Passes the action handler first and the logger second to the base constructor, the reverse of
 * its own parameter order.
 */
abstract class AuthConnection(logger: Logger2?, actionHandler: ActionHandler?) :
    BaseConnection(actionHandler, logger) {
    abstract fun getToken(): String?

    abstract fun authenticate(params: AuthenticateParams)
    abstract fun isAuthenticated(): Boolean
    abstract fun disconnect()

    abstract fun reAuthenticate(params: ReAuthenticateParams)

    object AuthenticateParams

    data class ReAuthenticateParams(val callback: AuthCallback?)
}
