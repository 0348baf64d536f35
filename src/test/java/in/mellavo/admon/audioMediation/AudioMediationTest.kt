package `in`.mellavo.admon.audioMediation

import android.app.Activity
import android.app.Application
import android.os.Looper
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.unity.UnityAdmonConfig
import `in`.mellavo.admon.unity.UnityAdmonConfigProxy
import `in`.mellavo.admon.unity.UnityAdmonMediation
import `in`.mellavo.admon.unity.callbacks.UnityAudioMediationListeners
import `in`.mellavo.admon.unity.callbacks.UnityFeatureListeners
import `in`.mellavo.admon.unity.callbacks.UnityMediationListeners
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Audio ads as Unity turns them on: the feature switch, runtime admon_audio_var1 under experiment
 * variant 1, a trigger screen; the 10 s check then plays an Oblatec icon ad between the two toasters.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioMediationTest {
    private val toUnity = CopyOnWriteArrayList<String>()

    private inline fun <reified T> unityProxy(crossinline answer: (String, Array<Any?>?) -> Any?): T =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, args ->
            answer(m.name, args) ?: when (m.returnType) {
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                java.lang.Long.TYPE -> 0L
                java.lang.Double.TYPE -> 0.0
                String::class.java -> ""
                Array<String>::class.java -> arrayOf<String>()
                else -> null
            }
        } as T

    private fun recorder(prefix: String): (String, Array<Any?>?) -> Any? = { name, args ->
        toUnity.add(prefix + name + (args?.joinToString(",", "(", ")") ?: ""))
        null
    }

    private fun waitFor(what: String) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && toUnity.none { it.startsWith(what) }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("$what not sent to Unity: $toUnity", toUnity.any { it.startsWith(what) })
    }

    @Test
    fun checkLoopPlaysIconAdBetweenToasters() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdmonMediationSettings.setLastActivity(activity)
        val config = unityProxy<UnityAdmonConfigProxy> { name, args ->
            when (name) {
                "gameId" -> 20
                "trackingId" -> "t-1"
                "userHashParams" -> "{}"
                "hasConsent", "featureAudioAdsEnabled" -> true
                "getAudioTriggerScreens" -> arrayOf("GamePlay")
                "getExperimentVariant" -> if (args!![0] == "admon_audioads") 1 else null
                // ad switch 1, payers 0_1, from puzzle 0, 1 ad a puzzle, day 0, no cooldowns, 3 s toaster, sound on
                "getRuntime" -> if (args!![0] == "admon_audio_var1") "1:0_1:0:1:0:0_0_0:120_60_10:0:0:70:3:1:1" else null
                "logException" -> Unit
                else -> null
            }
        }
        val bridge = UnityAdmonMediation.instance
        bridge.setCallbacks(unityProxy<UnityMediationListeners>(recorder("M.")),
            unityProxy<UnityFeatureListeners>(recorder("F.")), unityProxy<UnityAudioMediationListeners>(recorder("A.")))
        bridge.setPuzzleNum(5)
        bridge.initialize(UnityAdmonConfig(config))
        waitFor("M.onInitialized({")
        assertTrue(toUnity.first { it.startsWith("M.onInitialized") }.contains("\"audioSurfacing\":{\"asui\":\"11:12\",\"apct\":70}"))
        waitFor("A.onAudioAdLoaded")

        bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"GamePlay\",\"isPopup\":false,\"soundStatus\":true,\"puzzleNum\":5}")
        waitFor("A.showAudioAdToasterOnEnd")
        waitFor("A.onAudioAdClosed")
        // the bridge hands each callback to Unity on a thread pool, so the last two may come in either order
        val audio = toUnity.filter { it.startsWith("A.") && !it.startsWith("A.onAudioAdLoaded") }
        assertEquals(listOf("A.showAudioAdToasterOnStart(3,0)", "A.onAudioAdDisplayed"), audio.take(2))
        assertEquals(setOf("A.onAudioAdClosed", "A.showAudioAdToasterOnEnd(0)"), audio.drop(2).toSet())
    }
}
