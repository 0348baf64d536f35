package `in`.mellavo.admon.feature.adsOnInactivity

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

/** Ads on inactivity as Unity drives it: after the idle time the toaster goes to Unity, then the ad shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsOnInactivityTest {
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
    fun idleUserGetsTheToasterThenTheAd() {
        AdmonMediationSettings.setLastActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        // payer diff -1_14, min puzzle 50, 3 s idle, 2 s toaster, ui switch 1, interstitial and rewarded units
        val runtime = "-1_14:50:3:0:1000:2:30_2@15_-1:30_45:-1:INTERSTITIAL_REWARDED:1.0:0.6:1.0:1:it_1_2:0"
        val config = unityProxy<UnityAdmonConfigProxy> { name, args ->
            when (name) {
                "gameId" -> 8
                "trackingId" -> "t-1"
                "userHashParams" -> "{}"
                "hasConsent", "testMode", "canShowAdOnInactivity", "featureAdsOnInactivityEnabled" -> true
                "mediationInterstitialEnabled", "mediationRewardedVideoEnabled", "mediationBannerEnabled" -> true
                "getExperimentVariant" -> if (args!![0] == "admon_ad_on_inactivity") 1 else 0
                "getRuntime" -> if ((args!![0] as String).startsWith("admon_ad_on_inactivity_set")) runtime else ""
                "logException" -> Unit
                else -> null
            }
        }
        val bridge = UnityAdmonMediation.instance
        bridge.setCallbacks(unityProxy<UnityMediationListeners>(recorder("M.")),
            unityProxy<UnityFeatureListeners>(recorder("F.")), unityProxy<UnityAudioMediationListeners>(recorder("A.")))
        bridge.initialize(UnityAdmonConfig(config))
        waitFor("M.onAdAvailabilityChanged")

        bridge.onAction("{\"action\":\"onScreenChange\",\"currScreen\":\"game\",\"puzzleNum\":60}")
        waitFor("F.showAdOnInactivityToaster(2,1)")
        waitFor("M.onAdOnInactivityDisplayed")
    }
}
