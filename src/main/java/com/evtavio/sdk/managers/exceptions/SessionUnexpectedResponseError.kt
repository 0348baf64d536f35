package com.evtavio.sdk.managers.exceptions

/**
 * 역할: 예기치 않은 세션 응답 예외.
 */
class SessionUnexpectedResponseError(
    message: String,
) : EvtavioSessionException(message, null)
