package com.evtavio.sdk.data.enums

/** Where an ad unit plays: with the app in front, or also in the background. */
enum class Placement {
    FOREGROUND,
    BACKGROUND
}
