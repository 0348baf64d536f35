package com.evtavio.sdk.data.enums

/** What the plugin is doing with the current ad sequence. */
enum class AdStatus {
    IDLE,
    PLAYING,
    PAUSED
}
