/*
 * Drives AdmobNet directly with a recording callback. It initializes the network, loads an
 * interstitial for placement 1 and a rewarded ad for placement 2, and waits on the recorded events
 * after each step. It then shows the rewarded ad with no play time and checks that the grant event
 * comes before the close event.
 */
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

/** Post-bid's AdMob network: one instance loads an interstitial and a rewarded ad; each reports under its own placement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdmobNetTest {

    @Test
    fun rewardedAdLoadedAfterAnInterstitialGrantsItsReward() {
        val unity = UnityStart()
        val callbacks = RecordedNetworkCallbacks()
        val events = callbacks.events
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
            // The shared static play time is restored in finally, so a failed show still leaves it
            // as it was for other tests.
            MobileAds.playMillis = playMillis
        }
        assertEquals(listOf("rewarded(pb-rv)", "hidden(pb-rv)"), events.filter { it.startsWith("rewarded(") || it.startsWith("hidden(") })
        // The interstitial that loaded first still reports as loaded for placement 1 after the
        // rewarded ad has been shown.
        assertTrue(net.isAdLoaded(1))
    }
}
