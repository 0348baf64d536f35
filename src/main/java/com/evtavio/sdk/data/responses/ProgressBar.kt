/*
 * Gson model of progress-bar timing that keeps the raw TimeValue fields private and exposes them
 * only as Long values.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class ProgressBar(
    @SerializedName("duration")
    private val _duration: TimeValue,
    @SerializedName("initial_value") private val _initialValue: TimeValue
) {
    /**
     * Recomputed through toMilliseconds() on every read; nothing is cached.
     */
    val duration: Long
        get() = _duration.toMilliseconds()

    val initialValue: Long
        get() = _initialValue.toMilliseconds()
}
