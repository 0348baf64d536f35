package `in`.mellavo.admon.networks

import android.app.Application
import `in`.mellavo.admon.unity.UnityStart
import io.bidmachine.interstitial.InterstitialRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** Post-bid's BidMachine network: the loss notice carries the winner's price in CPM, the unit of the floor it was sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BidmachineNetTest {

    @Test
    fun lossNotificationSendsWinnerPriceAsCpmLikeTheFloor() {
        val unity = UnityStart()
        val events = CopyOnWriteArrayList<String>()
        val callbacks = object : NetworkCallbackInterface {
            override fun onSdkInitialized(network: String) { events.add("init") }
            override fun onAdLoaded(networkPlacementId: String, revenue: Double, networkKey: String, creativeId: String?,
                actualNetworkName: String?) { events.add("loaded") }
            override fun onAdLoadFailed(networkPlacementId: String, networkKey: String, errorMessage: String, requestId: Int) {}
            override fun onAdDisplayed(networkPlacementId: String, revenue: Double, network: String, requestId: Int) {}
            override fun onAdDisplayFailed(networkPlacementId: String, requestId: Int, errorMessage: String) {}
            override fun onAdClicked(networkPlacementId: String, requestId: Int) {}
            override fun onAdHidden(networkPlacementId: String, requestId: Int) {}
            override fun onUserRewarded(networkPlacementId: String, requestId: Int) {}
        }
        val net = BidmachineNet()
        assertTrue(net.initialize(callbacks))
        unity.waitFor("BidMachine initialized") { "init" in events }
        // post-bid's floor and revenues are per impression: 0.002 is a 2.0 CPM
        assertTrue(net.loadInterstitialAd("pb-it", 0.002, 1, callbacks, ""))
        unity.waitFor("interstitial loaded") { "loaded" in events }

        net.sendLossNotif(1, "applovin", 0.003)

        val request = BidmachineNet::class.java.getDeclaredField("interstitialRequest")
            .apply { isAccessible = true }.get(net) as InterstitialRequest
        assertEquals(2.01, request.priceFloorParams.floors[0], 1e-9)
        assertEquals("applovin", request.mediationResult)
        assertEquals(3.0, request.winnerPrice, 1e-9)
    }
}
