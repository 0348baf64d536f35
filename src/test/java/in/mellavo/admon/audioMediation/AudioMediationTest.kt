package `in`.mellavo.admon.audioMediation

import android.app.Application
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Audio ads as Unity turns them on: the feature switch, runtime admon_audio_var1 under experiment
 * variant 1, a trigger screen; the 10 s check then plays an Oblatec icon ad between the two toasters.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioMediationTest {

    @Test
    fun checkLoopPlaysIconAdBetweenToasters() {
        val unity = UnityStart(mapOf("gameId" to 20, "featureAudioAdsEnabled" to true,
            "mediationInterstitialEnabled" to false, "mediationRewardedVideoEnabled" to false, "mediationBannerEnabled" to false,
            "getAudioTriggerScreens" to arrayOf("GamePlay"), "getExperimentVariant(admon_audioads)" to 1,
            // ad switch 1, payers 0_1, from puzzle 0, 1 ad a puzzle, day 0, no cooldowns, 3 s toaster, sound on
            "getRuntime(admon_audio_var1)" to "1:0_1:0:1:0:0_0_0:120_60_10:0:0:70:3:1:1")) { it.setPuzzleNum(5) }
        val toUnity = unity.toUnity
        fun waitFor(what: String) = unity.waitFor(what, 30) { toUnity.any { it.startsWith(what) } }
        assertTrue(toUnity.first { it.startsWith("M.onInitialized") }.contains("\"audioSurfacing\":{\"asui\":\"11:12\",\"apct\":70}"))
        waitFor("A.onAudioAdLoaded")

        unity.bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"GamePlay\",\"isPopup\":false,\"soundStatus\":true,\"puzzleNum\":5}")
        waitFor("A.showAudioAdToasterOnEnd")
        waitFor("A.onAudioAdClosed")
        // the bridge hands each callback to Unity on a thread pool, so the last two may come in either order
        val audio = toUnity.filter { it.startsWith("A.") && !it.startsWith("A.onAudioAdLoaded") }
        assertEquals(listOf("A.showAudioAdToasterOnStart(3,0)", "A.onAudioAdDisplayed"), audio.take(2))
        assertEquals(setOf("A.onAudioAdClosed", "A.showAudioAdToasterOnEnd(0)"), audio.drop(2).toSet())
    }
}
