/*
 * Holds the settings for a cool-down feature and fills them from a colon-separated runtime string
 * of ten fields: three integers, six underscore-separated lists and one decimal. The defaults
 * below stay in place until loadRuntime assigns over them. toString writes the current values back
 * out for logging. Each default list has seven entries, but parsing does not require loaded lists
 * to match that count.
 */
package `in`.mellavo.admon.feature.video.rvCoolDownPayers

import `in`.mellavo.admon.util.Logger

class RVCoolDownPayersRuntime {

    /**
     * These defaults apply when no runtime string is loaded or when parsing stops before a field
     * is reached.
     */
    var minDaysFromInstall = 7
    var dSModelSwitch = 0
    var additionalCapSwitch = 1
    var purchaseDiffDays: List<Int> = mutableListOf(0,7,14,30,45,60,120)
    var baseRVCaps: List<Int> = mutableListOf(0,0,2,2,2,2,2)
    var dSRVCaps: List<Int> = mutableListOf(1,2,3,4,5,6,7)
    /**
     * This is the only list parsed as decimals; the other lists and all switches are whole
     * numbers.
     */
    var dSModelThreshold: List<Double> = mutableListOf(0.9,0.8,0.7,0.6,0.5,0.4,0.3)
    var additionalCapsCount: List<Int> = mutableListOf(0,0,2,2,2,2,2)
    var additionalCapsReward: List<Int> = mutableListOf(5,5,10,10,10,10,10)
    var failureSamplingRate = 0.1

    fun loadRuntime(runtimeData: String): Boolean{
        Logger.d("Feature:", "RVCoolDownPayers: loadRuntime: runtimeData - $runtimeData")
        try{
            val rvCoolDownPayersConfigs = runtimeData.split(":")
            // With nine or fewer fields nothing is assigned, and fields after the tenth are
            // ignored.
            if(rvCoolDownPayersConfigs.size < 10) return false

            minDaysFromInstall = Integer.parseInt(rvCoolDownPayersConfigs[0])
            dSModelSwitch = Integer.parseInt(rvCoolDownPayersConfigs[1])
            additionalCapSwitch = Integer.parseInt(rvCoolDownPayersConfigs[2])
            // Each list field splits on "_", so "0_7_14" becomes [0, 7, 14]; an empty field splits
            // to [""], and toInt throws on it.
            purchaseDiffDays = rvCoolDownPayersConfigs[3].split("_").map { s -> s.toInt() }.toMutableList()
            baseRVCaps = rvCoolDownPayersConfigs[4].split("_").map { s -> s.toInt() }.toMutableList()
            dSRVCaps = rvCoolDownPayersConfigs[5].split("_").map { s -> s.toInt() }.toMutableList()
            dSModelThreshold = rvCoolDownPayersConfigs[6].split("_").map { s -> s.toDouble() }.toMutableList()
            additionalCapsCount = rvCoolDownPayersConfigs[7].split("_").map { s -> s.toInt() }.toMutableList()
            additionalCapsReward = rvCoolDownPayersConfigs[8].split("_").map { s -> s.toInt() }.toMutableList()
            failureSamplingRate = rvCoolDownPayersConfigs[9].toDouble()

            Logger.d("Feature:", "RVCoolDownPayers: Runtime: minDaysFromInstall: $minDaysFromInstall")
            Logger.d("Feature:", "RVCoolDownPayers: Runtime: dSModelSwitch: $dSModelSwitch")
            Logger.d("Feature:", "RVCoolDownPayers: Runtime: additionalCapSwitch: $additionalCapSwitch")
            Logger.d("Feature:", "RVCoolDownPayers: Runtime: purchaseDiffDays: $purchaseDiffDays")
            Logger.d("Feature:", "RVCoolDownPayers: Runtime: baseRVCaps: $baseRVCaps")
            Logger.d("Feature:", "RVCoolDownPayers: Runtime: dSRVCaps: $dSRVCaps")
            Logger.d("Feature:", "RVCoolDownPayers: Runtime: dSModelThreshold: $dSModelThreshold")
            Logger.d("Feature:", "RVCoolDownPayers: Runtime: additionalCapsCount: $additionalCapsCount")
            Logger.d("Feature:", "RVCoolDownPayers: Runtime: additionalCapsReward: $additionalCapsReward")
            Logger.d("Feature:", "RVCoolDownPayers: Runtime: failureSamplingRate: $failureSamplingRate")

            return true
        }catch (e: Exception){
            Logger.e("Feature:", "RVCoolDown: Error in loading runtimes", e)
        }
        return false
    }

    override fun toString(): String {
        val sb0 = StringBuilder()
        // Output follows the order of the ten loaded fields, but lists print as "[0, 7, 14]", so
        // this string cannot be passed back to loadRuntime unchanged.
        sb0.append(minDaysFromInstall).append(":").append(dSModelSwitch).append(":").append(additionalCapSwitch)
            .append(":").append(purchaseDiffDays).append(":").append(baseRVCaps).append(":").append(dSRVCaps)
            .append(":").append(dSModelThreshold).append(":").append(additionalCapsCount).append(":").append(additionalCapsReward)
            .append(":").append(failureSamplingRate)
        return sb0.toString()
    }
}
