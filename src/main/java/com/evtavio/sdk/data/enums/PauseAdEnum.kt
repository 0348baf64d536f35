package com.evtavio.sdk.data.enums

/** Reasons that hold an ad paused; playback resumes once none is left. */
enum class PauseAdEnum {
    PauseMethodCalled,
    AppInBackground,
    PhoneVolumeLowered
}
