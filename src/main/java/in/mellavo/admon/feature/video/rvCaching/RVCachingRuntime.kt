/*
 * Parses a colon-separated runtime string into three values for the caching feature and formats
 * them back out for health logging.
 */
package `in`.mellavo.admon.feature.video.rvCaching

import `in`.mellavo.admon.util.Logger

class RVCachingRuntime {
    var rvReload = 0
    var eligibleDiff = 0
    var itInclusionSwitch: List<Int> = emptyList()

    fun loadRuntime(runtimeData: String): Boolean{
        Logger.d("Feature:", "RVCaching: loadRuntime: runtimeData - $runtimeData")
        try{
            val rvCachingConfigs = runtimeData.split(":")
            // With fewer than three fields no value is changed, and fields after the third are
            // ignored; for example "1:3:2_5" gives rvReload 1, eligibleDiff 3 and
            // itInclusionSwitch [2, 5].
            if(rvCachingConfigs.size < 3) return false

            rvReload = Integer.parseInt(rvCachingConfigs[0])
            eligibleDiff = Integer.parseInt(rvCachingConfigs[1])
            itInclusionSwitch = rvCachingConfigs[2].split("_").map { it.toInt() }.toMutableList()

            Logger.d("Feature:", "RVCaching: Runtime: rvReload $rvReload")
            Logger.d("Feature:", "RVCaching: Runtime: eligibleDiff $eligibleDiff")
            Logger.d("Feature:", "RVCaching: Runtime: itInclusionSwitch $itInclusionSwitch")

            return true
        }catch (e: Exception){
            Logger.e("Feature:", "RVCaching: Could not parse runtime of RVCaching", e)
        }
        return false
    }

    override fun toString(): String {
        // The list prints in bracketed form, for example "1:3:[2, 5]", not in the underscore form
        // it was parsed from.
        return "$rvReload:$eligibleDiff:$itInclusionSwitch"
    }

}
