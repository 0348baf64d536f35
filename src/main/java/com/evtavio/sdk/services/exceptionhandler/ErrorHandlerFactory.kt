/*
 * Builds an ErrorHandler together with the network reporter that it uses.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository

class ErrorHandlerFactory(
    private val debug: IAMDebug,
    private val evtavioSettings: EvtavioSettings,
    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository,
    private val packageName: String
) {
    /**
     * Each call builds a new reporter and a new handler, so the set of recorded errors is not
     * shared between handlers.
     */
    fun create(): ErrorHandler {
        val errorReporter = NetworkErrorReporter(evtavioSettings, networkModule, sessionRepository, packageName)
        return ErrorHandlerImpl(debug, errorReporter)
    }
}
