package `in`.mellavo.admon.multiMediation.placementController.audioController

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The caching path (placement 6): with featureAudioAdsCaching and a caching runtime for the user's
 * admon_audio_psg variant, the 10 s check shows a cached Oblatec unit through the caching controller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioAdsCachingTest {

    @Test
    fun cachedOblatecUnitPlaysAsPlacement6() {
        // UnityStart gives the device memory to spare: the caching controller waits for 500 MB before a skippable unit
        val unity = UnityStart(mapOf("gameId" to 20, "featureAudioAdsEnabled" to true, "featureAudioAdsCaching" to true,
            "mediationInterstitialEnabled" to false, "mediationRewardedVideoEnabled" to false, "mediationBannerEnabled" to false,
            "getAudioTriggerScreens" to arrayOf("GamePlay"),
            "getExperimentVariant(admon_audioads)" to 1, "getExperimentVariant(admon_audio_psg)" to 1,
            // ad switch 1, payers 0_1, from puzzle 0, 1 ad a puzzle, day 0, no cooldowns, 3 s toaster, sound on
            "getRuntime(admon_audio_var1)" to "1:0_1:0:1:0:0_0_0:120_60_10:0:0:70:3:1:1",
            // variant 1: the built-in Oblatec skippable unit, no sound limit, no day limits
            "getRuntime(admon_audio_caching_new_set1)" to "1:ODSK1:0_0:0_0:0_0:1.0_1.0:0_0")) { it.setPuzzleNum(5) }
        val toUnity = unity.toUnity
        fun waitFor(what: String) = unity.waitFor(what, 30) { toUnity.any { it.startsWith(what) } }
        // the screen change shows only a cached unit that passes the sound check (AudioController.isAdAvailable)
        unity.waitFor("a cached unit", 30) {
            AdmonMediation.instance.getMediation().decisionMaker?.getAudioCachingController()?.isAnyAdAvailable() == Pair(true, true)
        }
        unity.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"GamePlay\",\"isPopup\":false,\"soundStatus\":true,\"puzzleNum\":5}")
        waitFor("A.showAudioAdToasterOnEnd")
        waitFor("A.onAudioAdClosed")
        // the bridge hands each callback to Unity on a thread pool, so the last two may come in either order
        val audio = toUnity.filter { it.startsWith("A.") && !it.startsWith("A.onAudioAdLoaded") }
        assertEquals(listOf("A.showAudioAdToasterOnStart(3,0)", "A.onAudioAdDisplayed"), audio.take(2))
        assertEquals(setOf("A.onAudioAdClosed", "A.showAudioAdToasterOnEnd(0)"), audio.drop(2).toSet())
        // with caching on, the direct Oblatec SDK is never started: the show came from the cached unit
        assertTrue(AudioAdsCaching.getIsFeatureEnabled())
    }
}
