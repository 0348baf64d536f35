/*
 * Starts the ad layer through UnityStart, initializes an InmobiNet with recorded callbacks and
 * waits for its init event. It then clears both activity fields in the shared settings and makes
 * two loads and two shows. The four calls run on a separate daemon thread, so a call that blocks
 * cannot hang the test. The join gives them five seconds, after which the thread must have ended
 * and every result must be false.
 */
package `in`.mellavo.admon.networks

import android.app.Application
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/** Post-bid's InMobi network: calls made while no activity is known answer false instead of blocking the caller. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InmobiNetTest {

    @Test
    fun loadAndShowWithoutActivityReturnFalseInsteadOfHanging() {
        val unity = UnityStart()
        val callbacks = RecordedNetworkCallbacks()
        val events = callbacks.events
        val net = InmobiNet()
        net.initialize(callbacks)
        unity.waitFor("InMobi initialized") { "init" in events }

        // the activity is gone (e.g. destroyed while post-bid is still requesting)
        AdmonMediationSettings.instance.activity = null
        AdmonMediationSettings.instance.lastActivity = null
        val results = CopyOnWriteArrayList<Boolean>()
        val caller = Thread {
            results.add(net.loadInterstitialAd("1001", 0.001, 1, callbacks, ""))
            results.add(net.loadRewardedAd("1002", 0.001, 2, callbacks, ""))
            results.add(net.showInterstitialAd("1001"))
            results.add(net.showRewardedAd("1002"))
        }.apply { isDaemon = true; start() }
        caller.join(5000)
        // If the thread is still alive, results.size shows how far it got: for example, 2 means
        // both loads returned and showInterstitialAd is the call that blocked.
        assertFalse("the caller is still blocked after ${results.size} of 4 calls", caller.isAlive)
        assertEquals(listOf(false, false, false, false), results)
    }
}
