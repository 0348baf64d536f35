/*
 * Wraps a parsed initial_value and exposes it converted by TimeValue.toMilliseconds.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Countdown(
    @SerializedName("initial_value") private val _initialValue: TimeValue
) {
    val initialValue
        get() = _initialValue.toMilliseconds()
}
