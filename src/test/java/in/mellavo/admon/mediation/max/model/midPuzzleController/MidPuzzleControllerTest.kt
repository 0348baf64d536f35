/*
 * Drives one mid-puzzle show through the single-mediation path: it starts the Unity harness, polls
 * until a mid-puzzle ad is available, shows it, and then checks which callbacks fired by reading
 * the strings sent to Unity.
 */
package `in`.mellavo.admon.mediation.max.model.midPuzzleController

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Mid-puzzle ads in single (MAX) mode: a loaded interstitial shows for placement 5 with the mid-puzzle callbacks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MidPuzzleControllerTest {

    @Test
    fun midPuzzleAdShowsWithItsOwnCallbacks() {
        val start = UnityStart()
        val mediation = AdmonMediation.instance.mediation
        start.waitFor("mid-puzzle ad loaded") { mediation.isMidPuzzleAdAvailable(true) }
        assertTrue(mediation.showMidPuzzleAds())
        start.waitFor("mid-puzzle ad shown") { start.toUnity.any { it.startsWith("M.onMidPuzzleAdHidden") } }
        assertTrue(start.toUnity.any { it.startsWith("M.onMidPuzzleAdDisplayed") })
        // The interstitial hidden callback must stay silent, so a mid-puzzle show is never
        // reported to Unity as an ordinary interstitial.
        assertTrue(start.toUnity.none { it.startsWith("M.onInterstitialAdHidden") })
    }
}
