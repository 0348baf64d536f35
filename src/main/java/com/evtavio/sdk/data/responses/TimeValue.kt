package com.evtavio.sdk.data.responses

import android.util.Log
import com.google.gson.annotations.SerializedName

data class TimeValue(
    @SerializedName("time") val time: Long,
    @SerializedName("unit") val unit: String
) {
    /**
     * Units are compared after lowercasing, so "S" or "MS" also match.
     */
    companion object {
        const val UNIT_MILLISECOND = "ms"
        const val UNIT_SECOND = "s"
        const val UNIT_MINUTE = "m"
        const val UNIT_HOUR = "h"
    }

    /**
     * Converts the time value to milliseconds based on the specified unit.
     *
     * @return The time value converted to milliseconds.
     */
    fun toMilliseconds(): Long {
        // Check for valid input
        if (time < 0) {
            Log.w("Evtavio", "Invalid time: must be non-negative.")
            // A negative time is logged and returned as 0 rather than thrown.
            return 0
        }
        // Calculate milliseconds based on the specified unit
        return when (unit.lowercase()) {
            UNIT_MILLISECOND -> time
            UNIT_SECOND -> time * 1000
            UNIT_MINUTE -> time * 60 * 1000
            // For example, time 2 with unit "h" gives 2 * 3,600,000 = 7,200,000 ms.
            UNIT_HOUR -> time * 60 * 60 * 1000
            else -> {
                Log.w("Evtavio", "Unsupported time unit: $unit")
                // An unknown unit also yields 0, so callers cannot tell it from a zero duration.
                0
            }
        }
    }
}
