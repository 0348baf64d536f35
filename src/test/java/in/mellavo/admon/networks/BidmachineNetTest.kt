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

/** Post-bid's BidMachine network: the loss notice carries the winner's price in CPM, the unit of the floor it was sent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BidmachineNetTest {

    @Test
    fun lossNotificationSendsWinnerPriceAsCpmLikeTheFloor() {
        val unity = UnityStart()
        val callbacks = RecordedNetworkCallbacks()
        val events = callbacks.events
        val net = BidmachineNet()
        assertTrue(net.initialize(callbacks))
        unity.waitFor("BidMachine initialized") { "init" in events }
        // post-bid's floor and revenues are per impression: 0.002 is a 2.0 CPM
        assertTrue(net.loadInterstitialAd("pb-it", 0.002, 1, callbacks, ""))
        unity.waitFor("interstitial loaded") { "loaded(pb-it)" in events }

        net.sendLossNotif(1, "applovin", 0.003)

        val request = BidmachineNet::class.java.getDeclaredField("interstitialRequest")
            .apply { isAccessible = true }.get(net) as InterstitialRequest
        assertEquals(2.01, request.priceFloorParams.floors[0], 1e-9)
        assertEquals("applovin", request.mediationResult)
        assertEquals(3.0, request.winnerPrice, 1e-9)
    }
}
