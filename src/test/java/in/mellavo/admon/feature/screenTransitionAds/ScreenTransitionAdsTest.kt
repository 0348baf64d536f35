package `in`.mellavo.admon.feature.screenTransitionAds

import android.app.Application
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.admon.unity.UnityStart
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Screen-transition ads as Unity drives it: a change between eligible screens shows the ad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenTransitionAdsTest {
    @After
    fun resetRevenue() {
        AppLovinSdk.revenue = 0.0
    }

    @Test
    fun changeBetweenEligibleScreensShowsTheAd() {
        AppLovinSdk.revenue = 0.01
        // any day, from puzzle 10, every transition, no cooldowns, screens home and game, IT for all
        val runtime = "-1_14:10:1:0_0_-1_0_0_-1:0:10:-1:1_1:home@1^game@1:-1_14:1.0_1.0:x:0:0.0:0:0:0:0:IT_1_1:0"
        val unity = UnityStart(mapOf("testMode" to true, "featureScreenTransitionAdsEnabled" to true,
            "getExperimentVariant(admon_screen_transition_ads)" to 1,
            "getRuntime(admon_sta_set1)" to runtime)) { it.setPuzzleNum(60) }
        fun waitFor(what: String) = unity.waitFor("$what sent to Unity") { unity.toUnity.any { it.startsWith(what) } }
        waitFor("M.onAdAvailabilityChanged(true,true)")

        unity.bridge.onAction("{\"action\":\"onScreenChange\",\"prevScreen\":\"home\",\"currScreen\":\"game\"}")
        waitFor("M.onScreenTransitionAdDisplayed")
    }
}
