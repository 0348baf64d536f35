package `in`.mellavo.admon.multiMediation

import android.app.Activity
import android.app.Application
import android.os.Looper
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.feature.DataBaseHelper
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

/** Unity switches multi-mediation on through the feature flag, the user's variant and that variant's runtime. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiMediationShowTest {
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

    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && !check()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("$what: $toUnity", check())
    }

    @Test
    fun multiModeShowsInterstitialAndBanner() {
        AdmonMediationSettings.setLastActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        val config = unityProxy<UnityAdmonConfigProxy> { name, args ->
            when (name) {
                "gameId" -> 8
                "hasConsent", "featureMultiMediationEnabled" -> true
                "mediationInterstitialEnabled", "mediationBannerEnabled" -> true
                "getExperimentVariant" -> if (args!![0] == "admon_multi_mediation_v3") 1 else 0
                "getRuntime" -> if (args!![0] == "admon_multimed_var1") "AM_MX:" else ""
                "logException" -> Unit
                else -> null
            }
        }
        val recorder = { name: String, args: Array<Any?>? ->
            toUnity.add(name + (args?.joinToString(",", "(", ")") ?: ""))
            null
        }
        val bridge = UnityAdmonMediation.instance
        bridge.setCallbacks(unityProxy<UnityMediationListeners>(recorder),
            unityProxy<UnityFeatureListeners>(recorder), unityProxy<UnityAudioMediationListeners>(recorder))

        bridge.initialize(UnityAdmonConfig(config))
        until("interstitial loaded") { toUnity.contains("onAdAvailabilityChanged(true,false)") }
        assertEquals("1", DataBaseHelper.getFromSettings("multi_mediation_flag"))

        assertTrue(bridge.showInterstitial())
        until("interstitial hidden") { toUnity.contains("onInterstitialAdHidden") }
        assertTrue(toUnity.any { it.startsWith("onAdRevenuePaid(AMIT0,") })
        until("banner shown") { bridge.showBanner() }
    }
}
