/*
 * Turns each AppLovin MAX revenue event for one ad unit into a MaxAds.onRevenuePaid call. It sends
 * the encrypted CPM when the ad carries one and the plain revenue otherwise, together with the
 * precision mapped to the mediation enum.
 */
package `in`.mellavo.admon.adSources.max

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener

import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.MediationUtil

class MaxRevenueListener(
    private val maxAds: MaxAds,
    private val adUnitName: String
) : MaxAdRevenueListener {


    override fun onAdRevenuePaid(maxAd: MaxAd) {
        var encryptedCpm = ""
        // Any exception while reading the value is swallowed, which leaves the empty default and
        // sends the plain revenue instead.
        try {
            //returns the encrypted cpm value for the ad
            encryptedCpm = maxAd.getAdValue("encrypted_cpm", "")
        } catch (e: Exception) {
        }

        //if the encrypted cpm was empty, fall back to the plain revenue
        var cpm = ""
        // The flag passed on is the inverse of this one: it is true when the plain revenue is
        // sent.
        val isRevenueEncrypted = encryptedCpm.length > 0
        cpm = if (!isRevenueEncrypted) {
            MediationUtil.toNonScientificString(maxAd.revenue)
        } else {
            encryptedCpm
        }

        val precision = maxAd.revenuePrecision
        var revenuePrecision: MediationConstants.Companion.REVENUE_PRECISION =
            MediationConstants.Companion.REVENUE_PRECISION.UNKNOWN
        // Any precision string other than the three matched stays UNKNOWN.
        when (precision) {
            "exact" -> revenuePrecision = MediationConstants.Companion.REVENUE_PRECISION.PRECISE
            "publisher_defined" -> revenuePrecision = MediationConstants.Companion.REVENUE_PRECISION.PUBLISHER_PROVIDED
            "estimated" -> revenuePrecision = MediationConstants.Companion.REVENUE_PRECISION.ESTIMATED
        }

        // The raw revenue double is sent alongside cpm even when cpm holds the encrypted value.
        maxAds.onRevenuePaid(
            adUnitName, maxAd.revenue, !isRevenueEncrypted,
            cpm, maxAd.format.label, maxAd.networkName, revenuePrecision
        )
    }
}
