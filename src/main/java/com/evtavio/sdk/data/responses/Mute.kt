/*
 * Exposes the parsed delay converted by TimeValue.toMilliseconds each time it is read.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class Mute(
    @SerializedName("delay") private val _delay: TimeValue
) {
    val delay
        get() = _delay.toMilliseconds()
}
