/*
 * Parses a colon-separated config string into three lists of integer variant ids, one per ad
 * format, and renders them back for health reporting.
 */
package `in`.mellavo.admon.mediation.max.feature.dtBuild

import `in`.mellavo.admon.util.Logger

class DTBuildRuntime {
    var bannerVariant: List<Int> = ArrayList()
    var interstitialVariant: List<Int> = ArrayList()
    var videoVariant: List<Int> = ArrayList()

    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d("Mediation: Max: Feature:", "DTBuild: loadRuntime: runtimeData - $runtimeData")
        try {
            // Format: banner:interstitial:video, each an underscore-separated list of variant ids
            val data = runtimeData.split(":")

            // Fewer than three segments is rejected; segments after the third are ignored.
            if(data.size < 3) return false
            // Example: "1_2:3:4_5" gives banner [1, 2], interstitial [3], video [4, 5]; an empty
            // or non-numeric id makes toInt throw.
            bannerVariant = data.get(0).split("_").map { it.toInt() }
            interstitialVariant = data.get(1).split("_").map{it.toInt()}
            videoVariant = data.get(2).split("_").map{it.toInt()}


            Logger.d("Mediation: Max: Feature:", "DTBuild: Runtime: bannerVariant ${this.bannerVariant}")
            Logger.d("Mediation: Max: Feature:", "DTBuild: Runtime: interstitialVariant ${this.interstitialVariant}")
            Logger.d("Mediation: Max: Feature:", "DTBuild: Runtime: videoVariant ${this.videoVariant}")

            return true

        } catch (e: Exception) {
            // A failure partway leaves lists assigned before it in place while the method returns
            // false.
            Logger.e("Mediation: Max: Feature:", "DTBuild: Could not parse runtime of DTBuild Runtime", e)
        }

        return false
    }

    override fun toString(): String {
        return "$bannerVariant:$interstitialVariant:$videoVariant:"
    }
}
