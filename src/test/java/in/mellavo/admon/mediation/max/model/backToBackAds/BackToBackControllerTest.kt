package `in`.mellavo.admon.mediation.max.model.backToBackAds

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Back-to-back ads in single (MAX) mode: one interstitial call plays two loaded ads, Unity sees one
 * interstitial, and the next rewarded video is shown as one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackToBackControllerTest {

    @Test
    fun interstitialCallPlaysTwoAdsInARow() {
        // variant 1 for interstitials: no minimums, units INTERSTITIAL and VIDEO, at least 2 loaded, no frequency gap
        val start = UnityStart(mapOf("featureBackToBackAdsEnabled" to true, "getExperimentVariant(admon_b2b_ads)" to 1,
            "getRuntime(admon_b2b_it_ads_set1_new)" to "0_0:0_0:INTERSTITIAL_VIDEO:1.0:-1:-1:2:0:0.0:0.0:0:0:0:it_1_1:0"))
        // the back-to-back check counts the loaded units that the runtime names (INTERSTITIAL_VIDEO)
        val mediation = AdmonMediation.instance.mediation
        start.waitFor("both ads loaded") {
            listOf("INTERSTITIAL", "VIDEO").all { mediation.getAdUnitForName(mediation.getPlacementNameForRuntimeName(it))?.loaded == true }
        }
        assertTrue(start.bridge.showInterstitial())
        start.waitFor("both ads shown") {
            start.toUnity.count { it.startsWith("M.onAdRevenuePaid") && it.endsWith(",back_to_back_it)") } == 2 &&
                start.toUnity.any { it.startsWith("M.onInterstitialAdHidden") }
        }
        assertTrue(start.toUnity.none { it.startsWith("M.onRewardedVideoAdHidden") })
        // the sequence over, the second unit is a plain rewarded video again
        start.waitFor("VIDEO_1 loaded again") { mediation.getAdUnitForName("VIDEO_1")?.loaded == true }
        start.bridge.showRewardedVideo()
        start.waitFor("rewarded video hidden") { start.toUnity.any { it.startsWith("M.onRewardedVideoAdHidden") } }
    }
}
