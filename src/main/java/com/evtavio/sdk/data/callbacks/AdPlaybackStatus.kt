package com.evtavio.sdk.data.callbacks

/** Status of an ad sequence's playback, reported through IEvtavioCallback.onAdPlaybackStatusChanged. */
enum class AdPlaybackStatus {
    STARTED,
    PAUSED,
    RESUMED,
    STOPPED,
    FINISHED,
    CANCELED,
    SKIPPED,
    FAILED
}
