package `in`.mellavo.admon.feature.backToBackAds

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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** Back-to-back ads as Unity drives it: one interstitial request shows a second loaded ad after the first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackToBackAdsTest {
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
    fun secondLoadedAdFollowsTheInterstitial() {
        AdmonMediationSettings.setLastActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        // day 0, no min imps, interstitial and rewarded units, at least 2 loaded, frequency gap 0
        val runtime = "0_0:0_0:INTERSTITIAL_REWARDED:1.0:none:none:2:0:0.0:0.0:0:0:0:it_1_1@rv_1_1:0"
        val config = unityProxy<UnityAdmonConfigProxy> { name, args ->
            when (name) {
                "gameId" -> 8
                "trackingId" -> "t-1"
                "userHashParams" -> "{}"
                "hasConsent", "testMode", "featureBackToBackAdsEnabled" -> true
                "mediationInterstitialEnabled", "mediationRewardedVideoEnabled", "mediationBannerEnabled" -> true
                "getExperimentVariant" -> if (args!![0] == "admon_b2b_ads") 1 else 0
                "getRuntime" -> if (args!![0] == "admon_b2b_it_ads_set1_new") runtime else ""
                "logException" -> Unit
                else -> null
            }
        }
        val bridge = UnityAdmonMediation.instance
        bridge.setCallbacks(unityProxy<UnityMediationListeners>(recorder("M.")),
            unityProxy<UnityFeatureListeners>(recorder("F.")), unityProxy<UnityAudioMediationListeners>(recorder("A.")))
        bridge.initialize(UnityAdmonConfig(config))
        waitFor("M.onAdAvailabilityChanged(true,true)")

        assertTrue(bridge.showInterstitial())
        waitFor("M.onAdRevenuePaid(INTERSTITIAL,")
        waitFor("M.onAdRevenuePaid(VIDEO_1,")
        assertTrue(toUnity.filter { it.startsWith("M.onAdRevenuePaid(") && !it.startsWith("M.onAdRevenuePaid(BANNER") }.all { it.endsWith(",back_to_back_it)") })
    }
}
