package com.evtavio.sdk.managers.exceptions

/** Base of the session start's exceptions. */
open class EvtavioSessionException(
    message: String,
    cause: Throwable?,
) : Exception(message, cause)
