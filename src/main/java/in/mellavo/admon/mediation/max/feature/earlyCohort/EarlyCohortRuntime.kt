/*
 * Parses a four-segment colon-separated config into variant id lists for banner, interstitial and
 * video plus an integer diff, and formats them for health reporting.
 */
package `in`.mellavo.admon.mediation.max.feature.earlyCohort

import `in`.mellavo.admon.util.Logger

class EarlyCohortRuntime {
    var bannerVariant: List<Int> = ArrayList()
    var interstitialVariant: List<Int> = ArrayList()
    var videoVariant: List<Int> = ArrayList()
    /**
     * Default 7 stays in effect until a load reaches the fourth segment without error.
     */
    var diff: Int = 7

    fun loadRuntime(runtimeData: String): Boolean {
        Logger.d("Mediation: Max: Feature:", "EarlyCohort: loadRuntime: runtimeData - $runtimeData")
        try {
            // Format: banner:interstitial:video:diff, variants as underscore-separated ids
            val data = runtimeData.split(":")
            // Fewer than four segments is rejected with nothing changed.
            if(data.size < 4) return false
            bannerVariant = data.get(0).split("_").map { it.toInt() }
            interstitialVariant = data.get(1).split("_").map{it.toInt()}
            videoVariant = data.get(2).split("_").map{it.toInt()}
            // For "1:2_3:4:10", diff becomes 10 after the lists [1], [2, 3] and [4]; a non-numeric
            // diff throws after those lists are already replaced.
            this.diff = data.get(3).toInt()

            Logger.d("Mediation: Max: Feature:", "EarlyCohort: Runtime: bannerVariant $bannerVariant")
            Logger.d("Mediation: Max: Feature:", "EarlyCohort: Runtime: interstitialVariant $interstitialVariant")
            Logger.d("Mediation: Max: Feature:", "EarlyCohort: Runtime: videoVariant $videoVariant")
            Logger.d("Mediation: Max: Feature:", "EarlyCohort: Runtime: diff $diff")

            return true

        } catch (e: Exception) {
            Logger.e("Mediation: Max: Feature:", "EarlyCohort: Could not parse runtime of EarlyCohort Runtime", e)
        }

        return false
    }

    override fun toString(): String {
        return "$bannerVariant:$interstitialVariant:$videoVariant:$diff"
    }

}
