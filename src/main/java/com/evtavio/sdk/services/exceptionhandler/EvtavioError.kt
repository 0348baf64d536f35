package com.evtavio.sdk.services.exceptionhandler

/**
 * Milliseconds since the Unix epoch as a decimal string; the receiver is not read.
 */
fun EvtavioError.getTimestamp(): String {
    return System.currentTimeMillis().toString()
}

/** An error that the SDK records and reports: a code and a message. */
interface EvtavioError {
    val code: Int
    val message: String?
}
