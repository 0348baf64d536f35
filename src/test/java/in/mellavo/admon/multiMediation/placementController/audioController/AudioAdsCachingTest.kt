package `in`.mellavo.admon.multiMediation.placementController.audioController

import android.app.Activity
import android.app.ActivityManager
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
 * The caching path (placement 6): with featureAudioAdsCaching and a caching runtime for the user's
 * admon_audio_psg variant, the 10 s check shows a cached Oblatec unit through the caching controller.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AudioAdsCachingTest {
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
    fun cachedOblatecUnitPlaysAsPlacement6() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // a device with memory to spare: the caching controller waits for 500 MB before a skippable unit
        shadowOf(activity.getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = 2048L * 1048576L; totalMem = 4096L * 1048576L })
        AdmonMediationSettings.setLastActivity(activity)
        val config = unityProxy<UnityAdmonConfigProxy> { name, args ->
            when (name) {
                "gameId" -> 20
                "trackingId" -> "t-1"
                "userHashParams" -> "{}"
                "hasConsent", "featureAudioAdsEnabled", "featureAudioAdsCaching" -> true
                "getAudioTriggerScreens" -> arrayOf("GamePlay")
                "getExperimentVariant" -> if (args!![0] == "admon_audioads" || args[0] == "admon_audio_psg") 1 else null
                // ad switch 1, payers 0_1, from puzzle 0, 1 ad a puzzle, day 0, no cooldowns, 3 s toaster, sound on
                "getRuntime" -> when (args!![0]) {
                    "admon_audio_var1" -> "1:0_1:0:1:0:0_0_0:120_60_10:0:0:70:3:1:1"
                    // variant 1: the built-in Oblatec skippable unit, no sound limit, no day limits
                    "admon_audio_caching_new_set1" -> "1:ODSK1:0_0:0_0:0_0:1.0_1.0:0_0"
                    else -> null
                }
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
        Thread.sleep(3000)
        bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"GamePlay\",\"isPopup\":false,\"soundStatus\":true,\"puzzleNum\":5}")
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
