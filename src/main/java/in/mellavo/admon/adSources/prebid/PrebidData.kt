/*
 * Holds the winning bid's details for a Prebid ad. PrebidAds stores this on the ad unit and
 * flattens it into an '@'-joined info string.
 */
package `in`.mellavo.admon.adSources.prebid

import `in`.mellavo.admon.util.MediationUtil

data class PrebidData(
    val winningBidder: String,
    val adDomain: String,
    val creativeId: String,
    val cat: String,
    val dimensions: String,
    val cpm: String,
    val nurlPresent: Boolean,
    val burlPresent: Boolean,
    val lurlPresent: Boolean
) {
    companion object {
        /**
         * Shared placeholder with every string empty and every flag false.
         */
        val EMPTY = PrebidData("", "", "", "", "", "", false, false, false)

        private fun validOrEmpty(value: String): String {
            if (MediationUtil.isValidString(value)) {
                return value
            }
            return ""
        }

        /**
         * Replaces any string that MediationUtil.isValidString rejects with an empty one, so bad
         * input yields empty fields instead of an error; the three flags pass through unchanged.
         */
        fun validated(
            winningBidder: String,
            adDomain: String,
            creativeId: String,
            cat: String,
            dimensions: String,
            cpm: String,
            nurlPresent: Boolean,
            burlPresent: Boolean,
            lurlPresent: Boolean
        ) = PrebidData(
            winningBidder = validOrEmpty(winningBidder),
            adDomain = validOrEmpty(adDomain),
            creativeId = validOrEmpty(creativeId),
            cat = validOrEmpty(cat),
            dimensions = validOrEmpty(dimensions),
            cpm = validOrEmpty(cpm),
            nurlPresent = nurlPresent,
            burlPresent = burlPresent,
            lurlPresent = lurlPresent
        )
    }
}
