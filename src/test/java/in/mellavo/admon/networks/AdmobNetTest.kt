package `in`.mellavo.admon.networks

import android.app.Application
import com.google.android.gms.ads.MobileAds
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** Post-bid's AdMob network: one instance loads an interstitial and a rewarded ad; each reports under its own placement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdmobNetTest {

    @Test
    fun rewardedAdLoadedAfterAnInterstitialGrantsItsReward() {
        val unity = UnityStart()
        val events = CopyOnWriteArrayList<String>()
        val callbacks = object : NetworkCallbackInterface {
            override fun onSdkInitialized(network: String) { events.add("init") }
            override fun onAdLoaded(networkPlacementId: String, revenue: Double, networkKey: String, creativeId: String?,
                actualNetworkName: String?) { events.add("loaded($networkPlacementId)") }
            override fun onAdLoadFailed(networkPlacementId: String, networkKey: String, errorMessage: String, requestId: Int) {}
            override fun onAdDisplayed(networkPlacementId: String, revenue: Double, network: String, requestId: Int) {}
            override fun onAdDisplayFailed(networkPlacementId: String, requestId: Int, errorMessage: String) {}
            override fun onAdClicked(networkPlacementId: String, requestId: Int) {}
            override fun onAdHidden(networkPlacementId: String, requestId: Int) { events.add("hidden($networkPlacementId)") }
            override fun onUserRewarded(networkPlacementId: String, requestId: Int) { events.add("rewarded($networkPlacementId)") }
        }
        val net = AdmobNet()
        assertTrue(net.initialize(callbacks))
        unity.waitFor("AdMob initialized") { "init" in events }
        assertTrue(net.loadInterstitialAd("pb-it", 0.0, 1, callbacks, ""))
        unity.waitFor("interstitial loaded") { "loaded(pb-it)" in events }
        assertTrue(net.loadRewardedAd("pb-rv", 0.0, 2, callbacks, ""))
        unity.waitFor("rewarded loaded") { "loaded(pb-rv)" in events }

        val playMillis = MobileAds.playMillis
        MobileAds.playMillis = 0
        try {
            assertTrue(net.showRewardedAd("pb-rv"))
            unity.waitFor("rewarded closed") { events.any { it.startsWith("hidden(") } }
        } finally {
            MobileAds.playMillis = playMillis
        }
        assertEquals(listOf("rewarded(pb-rv)", "hidden(pb-rv)"), events.filter { it.startsWith("rewarded(") || it.startsWith("hidden(") })
        assertTrue(net.isAdLoaded(1))
    }
}
