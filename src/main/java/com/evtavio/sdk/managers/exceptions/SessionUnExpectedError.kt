package com.evtavio.sdk.managers.exceptions

/**
 * 역할: 세션 처리 중 예기치 않은 오류를 나타내는 예외.
 */
class SessionUnExpectedError(
    message: String,
) : EvtavioSessionException(message, null)
