package `in`.mellavo.admon.feature.screenTransitionAds

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.unity.UnityAdmonConfig
import `in`.mellavo.admon.unity.UnityAdmonConfigProxy
import `in`.mellavo.admon.unity.UnityAdmonMediation
import `in`.mellavo.admon.unity.callbacks.UnityAudioMediationListeners
import `in`.mellavo.admon.unity.callbacks.UnityFeatureListeners
import `in`.mellavo.admon.unity.callbacks.UnityMediationListeners
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** Screen-transition ads as Unity drives it: a change between eligible screens shows the ad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScreenTransitionAdsTest {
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

    @After
    fun resetRevenue() {
        AppLovinSdk.revenue = 0.0
    }

    @Test
    fun changeBetweenEligibleScreensShowsTheAd() {
        AppLovinSdk.revenue = 0.01
        AdmonMediationSettings.setLastActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        // any day, from puzzle 10, every transition, no cooldowns, screens home and game, IT for all
        val runtime = "-1_14:10:1:0_0_-1_0_0_-1:0:10:-1:1_1:home@1^game@1:-1_14:1.0_1.0:x:0:0.0:0:0:0:0:IT_1_1:0"
        val config = unityProxy<UnityAdmonConfigProxy> { name, args ->
            when (name) {
                "gameId" -> 8
                "trackingId" -> "t-1"
                "userHashParams" -> "{}"
                "hasConsent", "testMode", "featureScreenTransitionAdsEnabled" -> true
                "mediationInterstitialEnabled", "mediationRewardedVideoEnabled", "mediationBannerEnabled" -> true
                "getExperimentVariant" -> if (args!![0] == "admon_screen_transition_ads") 1 else 0
                "getRuntime" -> if (args!![0] == "admon_sta_set1") runtime else ""
                "logException" -> Unit
                else -> null
            }
        }
        val bridge = UnityAdmonMediation.instance
        bridge.setCallbacks(unityProxy<UnityMediationListeners>(recorder("M.")),
            unityProxy<UnityFeatureListeners>(recorder("F.")), unityProxy<UnityAudioMediationListeners>(recorder("A.")))
        bridge.setPuzzleNum(60)
        bridge.initialize(UnityAdmonConfig(config))
        waitFor("M.onAdAvailabilityChanged(true,true)")

        bridge.onAction("{\"action\":\"onScreenChange\",\"prevScreen\":\"home\",\"currScreen\":\"game\"}")
        waitFor("M.onScreenTransitionAdDisplayed")
    }
}
