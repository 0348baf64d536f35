package com.evtavio.sdk.data.enums

/** Why an ad placement failed, reported through IEvtavioCallback.onAdFailed. */
enum class FailureReason {
    REQUEST_FAILED,
    PLAYBACK_FAILED
}
