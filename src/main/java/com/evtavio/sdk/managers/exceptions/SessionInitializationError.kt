package com.evtavio.sdk.managers.exceptions

/**
 * 역할: 세션 초기화 실패 예외.
 */
class SessionInitializationError(
    message: String,
) : EvtavioSessionException(message, null)
