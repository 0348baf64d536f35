package `in`.mellavo.admon.feature

import android.app.Activity
import android.app.Application
import android.os.Looper
import `in`.mellavo.admon.AdmonMediation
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

/** Unity's game actions and the mediation layer's ad hooks reach the features through FeatureController. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureHooksTest {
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

    private fun <T> eventually(expected: T, read: () -> T) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && read() != expected) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(expected, read())
    }

    @Test
    fun gameActionsAndAdHooksUpdateTheHistory() {
        AdmonMediationSettings.setLastActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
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
        waitFor("M.onAdAvailabilityChanged(true,true)")
        val history = AdmonMediation.instance.featureController.historicalClient

        bridge.onAction("{\"action\":\"onPurchase\",\"purchaseAmount\":1.99}")
        eventually(true) { history.userPayerStatus }
        eventually(1.99) { history.getTotalIapRevForUser() }

        // display and impression hooks: the interstitial counts for its placement and marks the last clear
        val clear = "{\"action\":\"onPuzzleClear\",\"puzzleType\":\"daily\",\"isFreshPuzzleClear\":\"true\",\"puzzleNum\":5}"
        bridge.onAction(clear)
        Thread.sleep(500)
        assertTrue(bridge.showInterstitial())
        waitFor("M.onInterstitialAdHidden")
        eventually(1) { history.getImpsCountForPlacement(1) }
        eventually(0) { history.getNumPuzzlesClearedTillLastIT(listOf("daily")) }
        bridge.onAction(clear)
        eventually(1) { history.getNumPuzzlesClearedTillLastIT(listOf("daily")) }
    }
}
