package `in`.mellavo.admon.mediation.max.feature.screenTransitionAds

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityAdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Screen-transition ads in single (MAX) mode: a screen change asks Unity for the ad-break screen, then the ad grants its reward. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediationStaHandlerTest {

    @Test
    fun screenChangeShowsTheAdBreakScreenThenTheAd() {
        // variant 1: no minimums or cool downs, screens home and game, reward flow with 5 coins, splash screen, 1 s delay
        val runtime = "-1_0:0:1:0_0_-1_0_0_-1:0:100:-1:1_1:home@1^game@1:-1_0:1.0_1.0:-1:0:0.0:1:5:1:1:AO_1_1@IT_1_1:0"
        UnityAdmonMediation.instance.setPuzzleNum(60)
        val start = UnityStart(mapOf("gameId" to 9, "mediationAppOpenEnabled" to true, "featureScreenTransitionAdsEnabled" to true,
            "getExperimentVariant(admon_screen_transition_ads)" to 1, "getRuntime(admon_sta_set1)" to runtime))
        // without a loaded app-open ad, zero-revenue interstitials never beat the recent average
        val maxController = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!
        start.waitFor("app-open loaded") { maxController.numberOfAppOpenAdUnitsLoaded() > 0 }
        start.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"home\"}")
        // as in a game, the next screen comes a moment later (each action is handled on a background job)
        val later = System.currentTimeMillis() + 1000
        start.waitFor("a moment") { System.currentTimeMillis() > later }
        start.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"game\"}")
        start.waitFor("ad-break screen asked") {
            start.toUnity.any { it == "F.showScreenTransitionAdBreakScreen(1,5,SCREEN_TRANSITION)" }
        }
        start.waitFor("screen-transition ad shown") { start.toUnity.any { it == "M.onScreenTransitionAdHidden(5)" } }
    }
}
