/*
 * Returns fixed placement name lists for each ad type.
 */
package `in`.mellavo.admon.automation

object MediationTestingHelper {
    fun getPlacementNames(adType: String): Array<String> {
        // Matching is exact and case-sensitive. "INTERSTITIAL" gives six names and "BANNER" gives
        // four, while any other string, such as "banner" or "REWARDED", gets the three video
        // names.
        return when {
            adType == "INTERSTITIAL" -> {
                arrayOf(
                    "INTERSTITIAL",
                    "RV_BACKFILL",
                    "interstitial_0",
                    "interstitial_1",
                    "interstitial_2",
                    "interstitial_3"
                )
            }
            adType == "BANNER" -> {
                arrayOf(
                    "BANNER",
                    "banner_0",
                    "banner_1",
                    "banner_2"
                )
            }
            else -> arrayOf(
                "VIDEO_1",
                "VIDEO_2",
                "VIDEO_3"
            )
        }
    }
}
