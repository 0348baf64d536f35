package `in`.mellavo.admon.feature.adsOnInactivity

import android.app.Application
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Ads on inactivity as Unity drives it: after the idle time the toaster goes to Unity, then the ad shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsOnInactivityTest {
    @Test
    fun idleUserGetsTheToasterThenTheAd() {
        // payer diff -1_14, min puzzle 50, 3 s idle, 2 s toaster, ui switch 1, interstitial and rewarded units
        val runtime = "-1_14:50:3:0:1000:2:30_2@15_-1:30_45:-1:INTERSTITIAL_REWARDED:1.0:0.6:1.0:1:it_1_2:0"
        // the feature reads exactly admon_ad_on_inactivity_set1 and _set2 (AdsOnInactivityRuntime)
        val unity = UnityStart(mapOf("testMode" to true, "canShowAdOnInactivity" to true, "featureAdsOnInactivityEnabled" to true,
            "getExperimentVariant(admon_ad_on_inactivity)" to 1,
            "getRuntime(admon_ad_on_inactivity_set1)" to runtime, "getRuntime(admon_ad_on_inactivity_set2)" to runtime))
        fun waitFor(what: String) = unity.waitFor("$what sent to Unity") { unity.toUnity.any { it.startsWith(what) } }
        waitFor("M.onAdAvailabilityChanged")

        unity.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"game\",\"puzzleNum\":60}")
        waitFor("F.showAdOnInactivityToaster(2,1)")
        waitFor("M.onAdOnInactivityDisplayed")
    }
}
