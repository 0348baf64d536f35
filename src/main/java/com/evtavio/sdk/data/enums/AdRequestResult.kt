package com.evtavio.sdk.data.enums

/** Outcome of an ad request. */
enum class AdRequestResult {
    FINISHED,
    FAILED,
    NO_AD_AVAILABLE,
    INVALID_AD_UNIT,
    AD_UNIT_NOT_FOUND,
    DEVICE_NOT_AUDIBLE,
    FREQUENCY_CAP_REACHED
}
