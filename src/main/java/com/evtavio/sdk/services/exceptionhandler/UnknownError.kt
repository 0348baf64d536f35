/*
 * Fallback error type with default code 600 and an optional, mutable message.
 */
package com.evtavio.sdk.services.exceptionhandler

data class UnknownError(
    override val code: Int = 600,
    override var message: String? = null,
) : BaseEvtavioError()
