/*
 * Maps a JSON skip delay and exposes it in milliseconds.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Skip(
    @SerializedName("delay") private val _delay: TimeValue
) {
    /**
     * Converted on every read, so a negative time or unknown unit yields 0.
     */
    val delay: Long
        get() = _delay.toMilliseconds()
}
