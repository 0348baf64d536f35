package `in`.mellavo.admon.feature.itAdsPersonalisation

import android.app.Application
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Interstitial pacing as Unity asks for it: canShowInterstitialAd opens after the runtime's number of main puzzle clears. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ItAdsPersonalisationTest {
    @Test
    fun interstitialOpensAfterThePuzzleInterval() {
        // one bucket each for cohort and clear time, four for days played; cooldown 0, 2 clears, both conditions needed
        val runtime = "0:0:0_1_2_3:0:0:0:0:2:2:2:2:0:0:0:0:0:0:0:0"
        val unity = UnityStart(mapOf("testMode" to true, "featureItAdsPersonalisationEnabled" to true,
            "getExperimentVariant(admon_it_personalization)" to 1,
            "getRuntime(admon_it_personalisation_non_payer_var1_new)" to runtime))
        val bridge = unity.bridge
        unity.waitFor("M.onInitialized sent to Unity") { unity.toUnity.any { it.startsWith("M.onInitialized") } }

        val clear = "{\"action\":\"onPuzzleClear\",\"puzzleType\":\"main\",\"puzzleNum\":5}"
        bridge.onAction(clear)
        Thread.sleep(500)
        assertFalse(bridge.canShowInterstitialAd())
        bridge.onAction(clear)
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end && !bridge.canShowInterstitialAd()) Thread.sleep(20)
        assertTrue(bridge.canShowInterstitialAd())
    }
}
