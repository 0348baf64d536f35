package `in`.mellavo.admon.unity

import android.app.Activity
import android.app.Application
import android.os.Looper
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.unity.callbacks.UnityAudioMediationListeners
import `in`.mellavo.admon.unity.callbacks.UnityFeatureListeners
import `in`.mellavo.admon.unity.callbacks.UnityMediationListeners
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The start as Unity drives it: the config and listeners are Unity's proxies, the activity comes from
 * the app's lifecycle callback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnityAdmonMediationTest {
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
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && toUnity.none { it.startsWith(what) }) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("$what not sent to Unity: $toUnity", toUnity.any { it.startsWith(what) })
    }

    @Test
    fun initializeShowAndTrack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdmonMediationSettings.setLastActivity(activity)
        val config = unityProxy<UnityAdmonConfigProxy> { name, _ ->
            when (name) {
                "gameId" -> 8
                "trackingId" -> "t-1"
                "userHashParams" -> "{}"
                "hasConsent", "testMode" -> true
                "mediationInterstitialEnabled", "mediationRewardedVideoEnabled", "mediationBannerEnabled" -> true
                "logException" -> Unit
                else -> null
            }
        }
        val bridge = UnityAdmonMediation.instance
        bridge.setCallbacks(unityProxy<UnityMediationListeners>(recorder("M.")),
            unityProxy<UnityFeatureListeners>(recorder("F.")), unityProxy<UnityAudioMediationListeners>(recorder("A.")))

        bridge.initialize(UnityAdmonConfig(config))
        waitFor("M.onInitialized({")

        waitFor("M.onAdAvailabilityChanged")
        assertTrue(bridge.showInterstitial())
        waitFor("M.onInterstitialAdHidden")
        assertTrue(toUnity.any { it.startsWith("M.onInterstitialAdDisplayed") })

        bridge.onAppPause(true)
        val trackingFile = File(activity.filesDir.parent, "Admon/tracking_data.bin")
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && !(trackingFile.exists() && trackingFile.readText().contains("hard_launch"))) {
            Thread.sleep(20)
        }
        assertTrue(trackingFile.readText().contains("hard_launch"))
    }
}
