/*
 * Immutable record for one ladder step; its completed and active flags both default to false.
 */
package `in`.mellavo.admon.feature.video.rvLadder

data class LadderStep(
    val stepIndex: Int,
    val rewardType: Int,
    val rewardValue: Int,
    val isCompleted: Boolean = false,
    val isActive: Boolean = false
)
