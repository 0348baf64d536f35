/*
 * Holds the single integer limit that ReducedRewardedVideo compares device memory against.
 */
package `in`.mellavo.admon.feature.video.reducedRewardedVideo

import `in`.mellavo.admon.util.Logger

class ReducedRewardedVideoRuntime {

    /**
     * This default stands until a load succeeds; a failed parse keeps the previous value.
     */
    var minMemory: Long = 3

    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d(
            "Feature:",
            "ReducedRewardedVideo: loadRuntime: runtimeData - $runtimeData"
        )
        try {
            // The text is parsed as Int first, so non-numeric text or values outside the Int range
            // fail and return false.
            minMemory = runtimeData.toInt().toLong()
            Logger.d(
                "Feature:",
                "ReducedRewardedVideo: Runtime: minMemory $minMemory"
            )
        } catch (e: Exception) {
            Logger.e(
                "Feature:",
                "ReducedRewardedVideo: Could not parse runtime of ReducedRewardedVideo Runtime", e
            )
            return false
        }
        return true
    }

    override fun toString(): String {
        return minMemory.toString()
    }
}
