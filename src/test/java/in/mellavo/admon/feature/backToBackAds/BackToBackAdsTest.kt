package `in`.mellavo.admon.feature.backToBackAds

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Back-to-back ads as Unity drives it: one interstitial request shows a second loaded ad after the first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackToBackAdsTest {
    @Test
    fun secondLoadedAdFollowsTheInterstitial() {
        // day 0, no min imps, interstitial and rewarded units, at least 2 loaded, frequency gap 0
        val runtime = "0_0:0_0:INTERSTITIAL_REWARDED:1.0:none:none:2:0:0.0:0.0:0:0:0:it_1_1@rv_1_1:0"
        val unity = UnityStart(mapOf("testMode" to true, "featureBackToBackAdsEnabled" to true,
            "getExperimentVariant(admon_b2b_ads)" to 1,
            "getRuntime(admon_b2b_it_ads_set1_new)" to runtime))
        fun waitFor(what: String) = unity.waitFor("$what sent to Unity") { unity.toUnity.any { it.startsWith(what) } }
        // the back-to-back check counts the loaded units that the runtime names (INTERSTITIAL_REWARDED)
        val mediation = AdmonMediation.instance.mediation
        unity.waitFor("both units loaded") {
            listOf("INTERSTITIAL", "REWARDED").all { mediation.getAdUnitForName(mediation.getPlacementNameForRuntimeName(it))?.loaded == true }
        }

        assertTrue(unity.bridge.showInterstitial())
        waitFor("M.onAdRevenuePaid(INTERSTITIAL,")
        waitFor("M.onAdRevenuePaid(VIDEO_1,")
        assertTrue(unity.toUnity.filter { it.startsWith("M.onAdRevenuePaid(") && !it.startsWith("M.onAdRevenuePaid(BANNER") }.all { it.endsWith(",back_to_back_it)") })
    }
}
