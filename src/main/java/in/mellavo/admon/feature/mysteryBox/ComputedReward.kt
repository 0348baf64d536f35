/*
 * Immutable value holder bundling one reward's integer fields, with value-based equality.
 */
package `in`.mellavo.admon.feature.mysteryBox

data class ComputedReward(
    val rewardType: Int,
    val rewardCount: Int,
    val burstCount: Int,
    val timedHintType: Int,
    val timedHintDurationMinutes: Int,
    val tierAdjustment: Int
)
