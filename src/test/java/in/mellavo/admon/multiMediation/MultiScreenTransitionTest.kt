package `in`.mellavo.admon.multiMediation

import android.app.Application
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Screen-transition ads in multi mode: a screen change asks Unity for the ad-break screen, then a MAX unit shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiScreenTransitionTest {

    @Test
    fun screenChangeShowsTheAdBreakScreenThenTheAd() {
        val unity = UnityStart(mapOf("installSource" to "gp", "mediationAppOpenEnabled" to true,
            "featureMultiMediationEnabled" to true, "getExperimentVariant(admon_multi_mediation_v3)" to 1,
            "getRuntime(admon_multimed_var1)" to "MX_AM:gp@0_99999&0_99999@MX_AM:-1",
            // 1 s init windows for the interstitial and rewarded units; one app-open unit
            "getExperimentVariant(admon_multi_mediation_inter_psg)" to 1, "getExperimentVariant(admon_multi_mediation_w2e_psg)" to 1,
            "getExperimentVariant(admon_multi_mediation_app_open_psg)" to 1,
            "getRuntime(admon_multi_inter_set1)" to "1:0_0:MXIT0:1::::::::::::::",
            "getRuntime(admon_multi_w2e_set1)" to "1:0_0:MXRV0:1::::::",
            "getRuntime(admon_multi_ao_ad_type_set1)" to "1:-1:MXAO0:1:0.0:1.0:1.0",
            "getRuntime(admon_multi_ao_ad_type_set2)" to "2:-1:MXAO0:1:0.0:1.0:1.0",
            "getRuntime(admon_multi_ao_ad_type_set3)" to "3:-1:MXAO0:1:0.0:1.0:1.0",
            // screens home and game, app-open and interstitial units, reward flow with 5 coins, splash screen, 1 s delay
            "featureScreenTransitionAdsEnabled" to true, "getExperimentVariant(admon_screen_transition_ads)" to 1,
            "getRuntime(admon_sta_set1)" to "-1_0:0:1:0_0_-1_0_0_-1:0:100:-1:1_1:home@1^game@1:-1_0:1.0_1.0:-1:0:0.0:1:5:1:1:AO_1_1@IT_1_1:0")) {
            it.setPuzzleNum(60)
            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json", "{\"it\":[{\"bd\":{\"p0\":{\"MXIT0\":{\"d\":\"mx-it-1\"}}}}]," +
                "\"rv\":[{\"bd\":{\"p0\":{\"MXRV0\":{\"d\":\"mx-rv-1\"}}}}],\"ao\":[{\"bd\":{\"p0\":{\"MXAO0\":{\"d\":\"mx-ao-1\"}}}}]}")
        }
        // the placement starts with the ad-type controllers; the app-open unit loads after it
        unity.waitFor("app-open loaded", 40) { MultiMediationDecisionMaker.instance.appOpenModel.getNumberOfLoadedAdUnits() > 0 }
        unity.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"home\"}")
        val later = System.currentTimeMillis() + 1000
        unity.waitFor("a moment") { System.currentTimeMillis() > later }
        unity.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"game\"}")
        unity.waitFor("ad-break screen asked") { "F.showScreenTransitionAdBreakScreen(1,5,SCREEN_TRANSITION)" in unity.toUnity }
        unity.waitFor("screen-transition ad shown") {
            unity.toUnity.any { it.startsWith("M.onAdRevenuePaid(MXAO0,") && it.endsWith(",screen_transition)") } &&
                "M.onScreenTransitionAdHidden(5)" in unity.toUnity
        }
    }
}
