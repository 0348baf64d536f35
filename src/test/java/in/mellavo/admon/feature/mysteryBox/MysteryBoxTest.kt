package `in`.mellavo.admon.feature.mysteryBox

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

/** Mystery box as Unity drives it: the session goes to Unity at start, a rewarded video shown for the box counts on it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MysteryBoxTest {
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
    fun rewardedVideoShownForTheBoxCountsTowardsIt() {
        AdmonMediationSettings.setLastActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        // from day 0, no buckets, 2 videos unlock 1 hint, 2 grants a day, 360 min cooldown
        val runtime = "0:-1:-1:2:1:0:0:1:2:360:1:1:-1:1:2:180"
        val config = unityProxy<UnityAdmonConfigProxy> { name, args ->
            when (name) {
                "gameId" -> 8
                "trackingId" -> "t-1"
                "userHashParams" -> "{}"
                "hasConsent", "testMode", "featureMysteryBoxEnabled" -> true
                "mediationInterstitialEnabled", "mediationRewardedVideoEnabled", "mediationBannerEnabled" -> true
                "getExperimentVariant" -> if (args!![0] == "admon_w2e_mystery_box") 1 else 0
                "getRuntime" -> if (args!![0] == "admon_w2e_mystery_box_var1_non_payer") runtime else ""
                "logException" -> Unit
                else -> null
            }
        }
        val bridge = UnityAdmonMediation.instance
        bridge.setCallbacks(unityProxy<UnityMediationListeners>(recorder("M.")),
            unityProxy<UnityFeatureListeners>(recorder("F.")), unityProxy<UnityAudioMediationListeners>(recorder("A.")))
        bridge.initialize(UnityAdmonConfig(config))
        waitFor("F.onMysteryBoxSessionUpdated({\"isEligible\":true,\"requiredRvCount\":2")
        waitFor("M.onAdAvailabilityChanged")

        assertTrue(bridge.showRewardedVideo("{\"source\":\"mystery_box\"}"))
        waitFor("M.onRewardedVideoAdHidden(true,{\"mystery_box\":\"1:2:0\"})")
    }
}
