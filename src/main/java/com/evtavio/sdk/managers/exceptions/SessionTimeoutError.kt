package com.evtavio.sdk.managers.exceptions

/**
 * 역할: 세션 타임아웃 예외.
 */
class SessionTimeoutError(
    message: String,
) : EvtavioSessionException(message, null)
