package com.evtavio.sdk.data.enums

/** Result of the SDK's session start, reported through IEvtavioCallback.onSDKInitialized. */
enum class InitializationStatus {
    SUCCESS,
    FAILED
}
