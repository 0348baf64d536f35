package `in`.mellavo.admon.feature.mysteryBox

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Mystery box as Unity drives it: the session goes to Unity at start, a rewarded video shown for the box counts on it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MysteryBoxTest {
    @Test
    fun rewardedVideoShownForTheBoxCountsTowardsIt() {
        // from day 0, no buckets, 2 videos unlock 1 hint, 2 grants a day, 360 min cooldown
        val runtime = "0:-1:-1:2:1:0:0:1:2:360:1:1:-1:1:2:180"
        val unity = UnityStart(mapOf("testMode" to true, "featureMysteryBoxEnabled" to true,
            "getExperimentVariant(admon_w2e_mystery_box)" to 1,
            "getRuntime(admon_w2e_mystery_box_var1_non_payer)" to runtime))
        fun waitFor(what: String) = unity.waitFor("$what sent to Unity") { unity.toUnity.any { it.startsWith(what) } }
        waitFor("F.onMysteryBoxSessionUpdated({\"isEligible\":true,\"requiredRvCount\":2")
        unity.waitFor("rewarded video ready") { AdmonMediation.instance.mediation.isRewardedVideoAvailable(false) }

        assertTrue(unity.bridge.showRewardedVideo("{\"source\":\"mystery_box\"}"))
        waitFor("M.onRewardedVideoAdHidden(true,{\"mystery_box\":\"1:2:0\"})")
    }
}
