package `in`.mellavo.admon.mediation.max.feature.screenTransitionAds

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityAdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Screen-transition ads in single (MAX) mode with no show delay: the ad follows the ad-break screen at once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediationStaImmediateShowTest {

    @Test
    fun adShownAtOnceClearsTheAdBreakScreen() {
        // as in MediationStaHandlerTest (reward flow with 5 coins, splash screen), but a show delay of 0 s
        val runtime = "-1_0:0:1:0_0_-1_0_0_-1:0:100:-1:1_1:home@1^game@1:-1_0:1.0_1.0:-1:0:0.0:1:5:1:0:AO_1_1@IT_1_1:0"
        UnityAdmonMediation.instance.setPuzzleNum(60)
        val start = UnityStart(mapOf("gameId" to 9, "mediationAppOpenEnabled" to true, "featureScreenTransitionAdsEnabled" to true,
            "getExperimentVariant(admon_screen_transition_ads)" to 1, "getRuntime(admon_sta_set1)" to runtime))
        val mediation = AdmonMediation.instance.mediation
        start.waitFor("app-open loaded") { mediation.singleMediationDecisionMaker!!.maxController!!.numberOfAppOpenAdUnitsLoaded() > 0 }
        start.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"home\"}")
        val later = System.currentTimeMillis() + 1000
        start.waitFor("a moment") { System.currentTimeMillis() > later }
        start.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"game\"}")
        start.waitFor("screen-transition ad shown") { start.toUnity.any { it == "M.onScreenTransitionAdHidden(5)" } }
        // the break screen no longer counts as visible, so it stops holding back app-open ads
        assertFalse(mediation.isAdBreakScreenVisibleForSta())
    }
}
