package `in`.mellavo.admon.feature.video.rvAfterReward

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** After-reward popup: its settings reach Unity at start; after a video the meter popup is offered, then held back for the puzzle gap. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RVAfterRewardTest {
    @Test
    fun meterPopupAfterAVideoThenHeldBackForThePuzzleGap() {
        // meter popup for non-payers from day 0, 2 a day, one puzzle between popups; no button-only popup
        val runtime = "0:0_1:14:0.5:1.5^2.0^3.0:0.3:2:1:1:1:0:0_0:3:1:0:0_1:1:1"
        val unity = UnityStart(mapOf("featureRVAfterReward" to true, "getExperimentVariant(admon_w2e_multi_bonus)" to 1,
            "getRuntime(aw2e_multi_bonus_var1)" to runtime, "getRuntime(aw2e_multi_bonus_var2)" to runtime))
        fun waitFor(what: String) = unity.waitFor("$what sent to Unity") { unity.toUnity.any { it.startsWith(what) } }
        waitFor("M.onInitialized({\"rvAfterReward\":{\"rvAfterRewardMultipliers\":[1.5,2.0,3.0]")
        fun waitForVideo() = unity.waitFor("rewarded video ready") { AdmonMediation.instance.mediation.isRewardedVideoAvailable(false) }

        waitForVideo()
        assertTrue(unity.bridge.showRewardedVideo())
        waitFor("F.rvAfterRewardData({\"rvAfterPopup\":true,\"rvAfterPopupType\":1})")
        waitFor("M.onRewardedVideoAdHidden")
        waitForVideo()
        assertTrue(unity.bridge.showRewardedVideo())
        waitFor("F.rvAfterRewardData({\"rvAfterPopup\":false,\"rvAfterPopupType\":-1})")
    }
}
