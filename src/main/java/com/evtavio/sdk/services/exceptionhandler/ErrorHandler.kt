/*
 * Contract for recording exceptions and exposing the distinct errors recorded so far.
 */
package com.evtavio.sdk.services.exceptionhandler

interface ErrorHandler {
    val uniqueErrors: Set<EvtavioError>
    fun recordError(error: Exception, adId: String? = null, adRequestId: String? = null)
}
