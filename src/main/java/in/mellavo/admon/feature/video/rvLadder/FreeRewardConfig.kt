/*
 * Immutable value holder grouping an enabled flag, a coin amount and two minute-based timer
 * values.
 */
package `in`.mellavo.admon.feature.video.rvLadder

data class FreeRewardConfig(
    val enabled: Boolean,
    val coins: Int,
    val timerMinutes: Int,
    val incrementalTimerMinutes: Int,
)
