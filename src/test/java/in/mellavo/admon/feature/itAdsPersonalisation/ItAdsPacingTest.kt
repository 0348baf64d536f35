/*
 * The test starts mediation with the interstitial personalisation runtime and clears one main
 * puzzle so that canShowInterstitialAd opens. It then shows an interstitial marked as coming from
 * the main puzzle. After one more main clear, the gate is expected to stay closed, because the 600
 * s cooldown started by that show has not passed.
 */
package `in`.mellavo.admon.feature.itAdsPersonalisation

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Interstitial pacing: an interstitial shown from the main puzzle restarts the count, and the cooldown then holds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ItAdsPacingTest {
    @Test
    fun interstitialFromTheMainPuzzleStartsTheCooldown() {
        // four days-played buckets; 600 s cooldown and 1 clear, both needed
        val runtime = "0:0:0_1_2_3:600:600:600:600:1:1:1:1:0:0:0:0:0:0:0:0"
        val unity = UnityStart(mapOf("featureItAdsPersonalisationEnabled" to true,
            "getExperimentVariant(admon_it_personalization)" to 1,
            "getRuntime(admon_it_personalisation_non_payer_var1_new)" to runtime))
        val bridge = unity.bridge
        unity.waitFor("interstitial ready") { AdmonMediation.instance.mediation.isInterstitialAvailable(false) }
        bridge.onAction("{\"action\":\"onPuzzleClear\",\"puzzleType\":\"main\",\"puzzleNum\":5}")
        unity.waitFor("interstitial allowed") { bridge.canShowInterstitialAd() }

        // The flag is set before showInterstitial, so this show counts as one from the main
        // puzzle.
        bridge.setItViewCallFromMainPuzzle(true)
        assertTrue(bridge.showInterstitial())
        unity.waitFor("interstitial hidden") { unity.toUnity.any { it.startsWith("M.onInterstitialAdHidden") } }
        bridge.onAction("{\"action\":\"onPuzzleClear\",\"puzzleType\":\"main\",\"puzzleNum\":6}")
        // A polling wait cannot prove a gate stays closed, so a fixed pause gives the clear time
        // to be handled before the negative check.
        Thread.sleep(500)
        assertFalse(bridge.canShowInterstitialAd())
    }
}
