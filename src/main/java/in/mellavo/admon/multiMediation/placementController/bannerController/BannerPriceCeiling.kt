/*
 * Price-ceiling settings whose defaults BannerCachingRuntimes overwrites from config fields 8 to
 * 14; each list default has three entries.
 */
package `in`.mellavo.admon.multiMediation.placementController.bannerController

class BannerPriceCeiling {
    /**
     * BannerCaching compares this against the user's calendar day to set isPcbEligible.
     */
    var minDiff: Int = 2
    var bannerImpsForBucket = mutableListOf<String>()
    var adLoadBucket = mutableListOf(0, 1, 2)

    var ceilMultipliers = mutableListOf("4.3_1.5", "4.3_1.5", "4.3_1.5")
    var floorMultipliers = mutableListOf("0_0", "0_0", "0_0")

    var minCpmCeil = 0.0
    var maxCpmFloor = 0.0
}
