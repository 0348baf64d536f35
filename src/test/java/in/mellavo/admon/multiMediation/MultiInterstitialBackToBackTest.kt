package `in`.mellavo.admon.multiMediation

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Back-to-back interstitials in multi mode: one interstitial call plays both loaded interstitial units, Unity hears one hidden. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiInterstitialBackToBackTest {

    @Test
    fun interstitialCallPlaysTwoInterstitialsInARow() {
        val unity = UnityStart(mapOf("installSource" to "gp", "featureMultiMediationEnabled" to true,
            "getExperimentVariant(admon_multi_mediation_v3)" to 1,
            "getRuntime(admon_multimed_var1)" to "MX_AM:gp@0_99999&0_99999@MX_AM:-1",
            // two interstitial units 1 s apart; the second starts once the device reports 500 MB free
            "getExperimentVariant(admon_multi_mediation_inter_psg)" to 1,
            "getRuntime(admon_multi_inter_set1)" to "1:0_0:MXIT0_MXIT1:1::::::::::::::",
            // interstitial back-to-back: any day, units MXIT0 and MXIT1, at least 2 loaded, no gap, IT units shown
            "featureBackToBackAdsEnabled" to true, "getExperimentVariant(admon_b2b_ads)" to 1,
            "getRuntime(admon_b2b_it_ads_set1_new)" to "0_0:0_0:MXIT0_MXIT1:1.0:::2:0:0.0:0.0:0:0:0:IT_1_1:0")) {
            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json",
                "{\"it\":[{\"bd\":{\"p0\":{\"MXIT0\":{\"d\":\"mx-it-1\"},\"MXIT1\":{\"d\":\"mx-it-2\"}}}}]}")
        }
        unity.waitFor("both interstitials loaded", 40) {
            listOf("MXIT0", "MXIT1").all { AdmonMediation.instance.mediation.getAdUnitForName(it)?.loaded == true }
        }

        assertTrue(unity.bridge.showInterstitial())
        unity.waitFor("sequence over") { "M.onInterstitialAdHidden" in unity.toUnity }

        val backToBackRevenue = unity.toUnity.filter { it.startsWith("M.onAdRevenuePaid(") && it.endsWith(",back_to_back_it)") }
        assertEquals(listOf("MXIT0", "MXIT1"), backToBackRevenue.map { it.substringAfter("(").substringBefore(",") })
        assertEquals(1, unity.toUnity.count { it == "M.onInterstitialAdDisplayed" })
        assertEquals(1, unity.toUnity.count { it == "M.onInterstitialAdHidden" })
    }
}
