/*
 * The test drives two full interstitial shows through the Unity bridge, waiting each time for the
 * ad to be ready and then hidden. It then reads the impression history from the running
 * mediation's historical client.
 */
package `in`.mellavo.admon.feature.historicalClient

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The ad history as the game fills it: each interstitial shown is kept as its own impression row. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImpressionHistoryTest {

    @Test
    fun eachShownInterstitialHasItsRow() {
        val unity = UnityStart()
        val mediation = AdmonMediation.instance.mediation
        repeat(2) { shown ->
            unity.waitFor("interstitial ready") { mediation.isInterstitialAvailable(false) }
            assertTrue(unity.bridge.showInterstitial())
            // Because shown is 0 and then 1, each round waits for its own hidden message: 1 in
            // total, then 2.
            unity.waitFor("interstitial hidden") { unity.toUnity.count { it == "M.onInterstitialAdHidden" } > shown }
        }
        val history = AdmonMediation.instance.featureController.historicalClient.historicClientModel!!
        // The check polls, because the rows can be written after the hidden message; asking for up
        // to 10 rows and getting exactly 2 means one row per show.
        unity.waitFor("a row for each interstitial") { runBlocking { history.getRevenueLatestNImps(1, 1, -1, 10) }.size == 2 }
    }
}
