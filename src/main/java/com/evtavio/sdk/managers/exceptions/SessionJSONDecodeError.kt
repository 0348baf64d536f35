package com.evtavio.sdk.managers.exceptions

/**
 * 역할: 세션 응답 JSON 디코딩 실패 예외.
 */
class SessionJSONDecodeError(
    message: String,
) : EvtavioSessionException(message, null)
