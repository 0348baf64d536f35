package com.evtavio.sdk.data.enums

/** How the playback of one audio ad ended. */
enum class AdPlaybackResult {
    FINISHED,
    FINISHED_MUTED,
    SKIPPED,
    STOPPED,
    CANCELED,
    FAILED
}
