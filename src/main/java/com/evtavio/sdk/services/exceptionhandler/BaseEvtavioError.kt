package com.evtavio.sdk.services.exceptionhandler

/** Base of the SDK's own errors: an Exception that carries an error code. */
abstract class BaseEvtavioError : Exception(), EvtavioError {
    abstract override val code: Int
}
