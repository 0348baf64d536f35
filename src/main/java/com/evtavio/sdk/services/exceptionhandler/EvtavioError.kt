package com.evtavio.sdk.services.exceptionhandler

/**
 * Milliseconds since the Unix epoch as a decimal string; the receiver is not read.
 */
fun EvtavioError.getTimestamp(): String {
    return System.currentTimeMillis().toString()
}
