/*
 * Checks how MultiMediationEligibility parses a multi-mediation runtime for a user installed from
 * Google Play. The config fixes the install source to gp, and each loadRuntimes call replaces
 * eligibleMediationList, which is read right after the call.
 */
package `in`.mellavo.admon.multiMediation

import `in`.mellavo.admon.AdmonConfig
import `in`.mellavo.admon.AdmonMediation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiMediationEligibilityTest {

    /** The game's config for a user installed from Google Play. */
    private class PlayInstallConfig : AdmonConfig() {
        override fun trackingId() = "t"
        override fun getRuntime(key: String) = ""
        override fun userHashParams() = ""
        override fun hasConsent() = true
        override fun installSource() = "gp"
        override fun installTimestamp() = 0L
        override fun walletBalance() = 0
        override fun purchaseTimestamp() = 0L
        override fun isSubscriber() = false
        override fun totalIAPAmount() = 0.0
        override fun getExperimentVariant(key: String) = 1
        override fun syncId() = ""
        override fun logException(e: Exception) {}
        override fun gameId() = 8
    }

    @Test
    fun theFirstMatchingInstallSourceSetsTheNetworks() {
        // The gp source that the runtime entries are matched against comes from this config, so it
        // is set before any runtime is loaded.
        AdmonMediation.instance.admonConfig = PlayInstallConfig()
        val eligibility = MultiMediationEligibility.getInstance()

        // Three pipe-separated entries follow the first field. The first entry with source gp
        // gives MX_AM, so the list becomes [MX, AM], and the later gp entry is not used.
        assertTrue(eligibility.loadRuntimes("AM_MX:fb@0_9999&0_9999@LP|gp@0_9999&0_9999@MX_AM|gp@0_9999&0_9999@AM"))
        assertEquals(listOf("MX", "AM"), eligibility.eligibleMediationList)

        // No other source matches: the first field's list stands.
        assertTrue(eligibility.loadRuntimes("AM_LP:fb@0_9999&0_9999@MX"))
        assertEquals(listOf("AM", "LP"), eligibility.eligibleMediationList)

        // Fewer than two fields is no runtime at all.
        assertFalse(eligibility.loadRuntimes("MX"))
    }
}
