package com.evtavio.sdk.data.requests

/** Which device ids the developer lets the SDK send, as set through the outgoing-signal controls. */
enum class TrackingPreference {
    CONTEXTUAL_ONLY,
    NO_ADVERTISING_ID,
    ADVERTISING_ID,
    ADVERTISING_ID_CONSENTED_ONLY,
    ADVERTISING_ID_OR_ANDROID_ID
}
