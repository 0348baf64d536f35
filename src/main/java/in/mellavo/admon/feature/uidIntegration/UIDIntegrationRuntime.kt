/*
 * Parses a runtime string of the form networks:flag, such as "al|im:1", into the network list that
 * UIDIntegration reads and a numeric flag. toString renders the two values back.
 */
package `in`.mellavo.admon.feature.uidIntegration

import `in`.mellavo.admon.util.Logger

class UIDIntegrationRuntime {

    var eligibleNetworks: List<String> = emptyList()
    var latFlag = 0

    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d("Feature:", "UIDIntegration: loadRuntime: runtimeData - $runtimeData")
        try {
            val split = runtimeData.split(":")
            // Text with no colon yields one part and fails; any parts after the second are
            // ignored.
            if (split.size < 2) {
                return false
            }
            // Parse eligible networks.
            val eligibleExpData: List<String> = split[0].split("|")
            eligibleNetworks = eligibleExpData

            // Parse lat flag.
            latFlag = split[1].toInt()
            Logger.d("Feature:", "UIDIntegration: Runtime: eligibleVariants $eligibleNetworks")
            Logger.d("Feature:", "UIDIntegration: Runtime: latFlag $latFlag")
        } catch (e: Exception) {
            Logger.e("Feature:", "UIDIntegration: Could not parse runtime of UIDIntegration", e)
            return false
        }
        return true
    }

    override fun toString(): String {
        return eligibleNetworks.toString() + ":" + latFlag
    }
}
