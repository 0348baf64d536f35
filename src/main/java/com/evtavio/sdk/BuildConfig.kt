package com.evtavio.sdk

/** Build settings of the SDK; DEBUG turns on AMDebug.log. */
object BuildConfig {
    const val DEBUG: Boolean = false
}
