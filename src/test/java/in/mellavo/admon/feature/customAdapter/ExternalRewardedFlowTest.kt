/*
 * Sets a config whose every call returns a default, gives the custom adapter controller a
 * waterfall with one rewarded Vungle line at cpm 2.5, loads it, then acts as MAX through a
 * recording listener. A load request priced above the loaded cpm is refused and one at it
 * succeeds; the display then runs through to hidden. The calls list is the record every assertion
 * reads, cleared between the load and display phases.
 */
package `in`.mellavo.admon.feature.customAdapter

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.vungle.ads.VungleAds
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo
import `in`.mellavo.admon.feature.customAdapter.interfaces.EcaRewardedAdListener
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterRewardedAdListener
import `in`.mellavo.admon.feature.customAdapter.networks.VungleAdsManager
import `in`.mellavo.admon.unity.UnityAdmonConfig
import `in`.mellavo.admon.unity.UnityAdmonConfigProxy
import java.lang.reflect.Proxy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The own rewarded waterfall over a network, offered to MAX through the custom adapter listener. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExternalRewardedFlowTest {
    /**
     * Each callback appends one tag, so assertions compare the exact order of events; failures
     * carry their code, as in loadFailed:204.
     */
    private val calls = mutableListOf<String>()
    /**
     * Plays MAX's side of the custom adapter: the waterfall reports load and show events to it.
     */
    private val maxSide = object : EcaRewardedAdListener {
        override fun onRewardedAdLoaded(extraInfo: Map<String, String>?) { calls += "loaded" }
        override fun onRewardedAdLoadFailed(errorCode: Int) { calls += "loadFailed:$errorCode" }
        override fun onRewardedAdDisplayed(extraInfo: Map<String, String>?) { calls += "displayed" }
        override fun onRewardedAdDisplayFailed(errorCode: Int) { calls += "displayFailed:$errorCode" }
        override fun onRewardedAdClicked() { calls += "clicked" }
        override fun onRewardedAdHidden() { calls += "hidden" }
        override fun onRewardedAdVideoStarted() { calls += "started" }
        override fun onRewardedAdVideoCompleted() { calls += "completed" }
        override fun onUserRewarded(reward: Int?) { calls += "rewarded" }
    }

    /**
     * The Robolectric main looper does not run queued tasks on its own; this runs them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun resetStandIn() {
        // failLoads is static, so it is reset after every test to keep one test's value from
        // carrying into the next.
        VungleAds.failLoads = false
    }

    @Test
    fun loadedNetworkAdIsOfferedToMaxByCpmAndShown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdmonMediationSettings.instance.activity = activity
        // All methods return the default for their return type, so Boolean flags read false and
        // the test drives the waterfall directly.
        val proxy = Proxy.newProxyInstance(
            UnityAdmonConfigProxy::class.java.classLoader, arrayOf(UnityAdmonConfigProxy::class.java)
        ) { _, method, _ ->
            when (method.returnType) {
                String::class.java -> ""
                Boolean::class.javaPrimitiveType -> false
                Int::class.javaPrimitiveType -> 0
                Long::class.javaPrimitiveType -> 0L
                Double::class.javaPrimitiveType -> 0.0
                else -> null
            }
        } as UnityAdmonConfigProxy
        AdmonMediation.instance.admonConfig = UnityAdmonConfig(proxy)
        // Names the Vungle app id and one "video" line under key -1 in network::placement::cpm
        // form, cpm 2.5.
        CustomAdapterController.getInstance().setCustomAdapterConfig(
            Json.parseToJsonElement(
                """{"app_id":{"vungle":"app-1"},"external_flow_wc":{"video":{"-1":["vungle::rv-1::2.5"]}}}"""
            ).jsonObject
        )
        VungleAdsManager.initialize()
        idle()

        // The !! fails the test at once if no rewarded listener instance exists yet.
        val waterfall = PSCustomAdapterRewardedAdListener.getInstance()!!
        // Loads the very line string the config lists; the idle after it delivers the network's
        // result.
        waterfall.loadAdForPlacement(PlacementInfo("vungle::rv-1::2.5"))
        idle()

        // A MAX line priced above the loaded ad is refused; one at or below it gets the ad.
        assertFalse(waterfall.processLoadRequest(maxSide, "ps_3.0", "max-rv"))
        // ps_2.5 equals the loaded cpm of 2.5, so an equal price is accepted, while ps_3.0 above
        // was refused.
        assertTrue(waterfall.processLoadRequest(maxSide, "ps_2.5", "max-rv"))
        // The refused request reported loadFailed:204 first, then the accepted one reported
        // loaded.
        assertEquals(listOf("loadFailed:204", "loaded"), calls)

        // Cleared so the display assertion sees only show events.
        calls.clear()
        waterfall.processDisplayRequest(maxSide, "ps_2.5", "max-rv")
        // the ad ends once it has played (VungleAds.playMillis, in real time)
        val end = System.currentTimeMillis() + 20_000
        // The ad plays in real time, so the loop alternates idling with 20 ms sleeps until hidden
        // arrives or 20 s of wall time pass; on timeout the assertion below fails with the partial
        // list.
        while ("hidden" !in calls && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        // The comparison is exact, so a started or clicked callback would also fail the test.
        assertEquals(listOf("displayed", "completed", "rewarded", "hidden"), calls)
    }
}
