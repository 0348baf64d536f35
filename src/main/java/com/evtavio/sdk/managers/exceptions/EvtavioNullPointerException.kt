package com.evtavio.sdk.managers.exceptions

/**
 * Exception thrown when a required object or value is unexpectedly null during SDK operations.
 */
class EvtavioNullPointerException(
    message: String,
) : Exception(message)
