/*
 * Starts the game in test mode, waits until Unity is told that ads are available, then sends game
 * actions through the bridge and reads the historical client until its values settle. eventually
 * polls a reader for up to ten seconds. Between reads it idles the main looper, because under
 * Robolectric, tasks posted to the main thread run only when the looper is idled.
 */
package `in`.mellavo.admon.feature

import android.app.Application
import android.os.Looper
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Unity's game actions and the mediation layer's ad hooks reach the features through FeatureController. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureHooksTest {
    private fun <T> eventually(expected: T, read: () -> T) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && read() != expected) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The final check reads once more, so a timeout fails with the last value seen rather than
        // silently passing.
        assertEquals(expected, read())
    }

    @Test
    fun gameActionsAndAdHooksUpdateTheHistory() {
        val unity = UnityStart(mapOf("testMode" to true))
        val bridge = unity.bridge
        fun waitFor(what: String) = unity.waitFor("$what sent to Unity") { unity.toUnity.any { it.startsWith(what) } }
        waitFor("M.onAdAvailabilityChanged(true,true)")
        val history = AdmonMediation.instance.featureController.historicalClient

        bridge.onAction("{\"action\":\"onPurchase\",\"purchaseAmount\":1.99}")
        // One purchase of 1.99 on a fresh start marks the user as a payer and brings total IAP
        // revenue to 1.99.
        eventually(true) { history.userPayerStatus }
        eventually(1.99) { history.getTotalIapRevForUser() }

        // display and impression hooks: the interstitial counts for its placement and marks the last clear
        val clear = "{\"action\":\"onPuzzleClear\",\"puzzleType\":\"daily\",\"isFreshPuzzleClear\":\"true\",\"puzzleNum\":5}"
        bridge.onAction(clear)
        // The half-second pause lets the puzzle clear be handled before the interstitial is shown;
        // the clear itself is not awaited.
        Thread.sleep(500)
        assertTrue(bridge.showInterstitial())
        waitFor("M.onInterstitialAdHidden")
        eventually(1) { history.getImpsCountForPlacement(1) }
        // The count of cleared daily puzzles since the last interstitial is 0 right after the ad
        // and 1 after the next clear, so each interstitial resets it.
        eventually(0) { history.getNumPuzzlesClearedTillLastIT(listOf("daily")) }
        bridge.onAction(clear)
        eventually(1) { history.getNumPuzzlesClearedTillLastIT(listOf("daily")) }
    }
}
