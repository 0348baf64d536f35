package `in`.mellavo.admon.multiMediation.placementController.interstitialController.v1

/**
 * Runtime settings for Admob preloading: retry count, floor decrease and per-index thresholds
 */
class AdmobPreloadRuntimes {
    var retryCountBeforeFloorDecrease: Int = 5
    var floorDecreaseMultiplier: Double = 0.05
    /**
     * Each entry packs two numbers, separated by an underscore, into one string.
     */
    var preloadMultiplierThreshold: MutableList<String> = mutableListOf("1.3_0.8", "1.3_1", "1.3_1.3")
    var preloadDestroyThreshold: MutableList<String> = mutableListOf("0.8", "0.8", "0.8")
    var maxAdsToPreload: MutableList<Int> = mutableListOf(2, 3, 2)
}
