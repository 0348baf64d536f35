package `in`.mellavo.admon.feature.video.rvLadder

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rewarded-video ladder as Unity drives it: videos shown for the ladder complete its steps, then a new round starts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RvLadderTest {
    @Test
    fun videosShownForTheLadderCompleteItAndStartTheNextRound() {
        // one cohort and w2e bucket, 2 steps, 30 min/100 coins free reward, 1 extra ladder a day after 0 min, no notifications
        val runtime = "0:1_3:-1:7:-1:2:30^100:5:1^2:10^20:1:0:1@0:0_0:1@2"
        val unity = UnityStart(mapOf("featureRvLadderEnabled" to true, "getExperimentVariant(admon_w2e_ladder)" to 1,
            "getRuntime(admon_w2e_ladder_var1_non_payer)" to runtime))
        fun waitFor(what: String) = unity.waitFor("$what sent to Unity") { unity.toUnity.any { it.startsWith(what) } }
        waitFor("F.onW2eLadderSessionUpdated({\"featureActive\":true,\"currentRound\":0,\"ladderCompleted\":false,\"stepsTotal\":2,\"stepsCompleted\":0")

        repeat(2) {
            unity.waitFor("rewarded video ready") { AdmonMediation.instance.mediation.isRewardedVideoAvailable(false) }
            val hidden = unity.toUnity.count { it.startsWith("M.onRewardedVideoAdHidden(true") }
            assertTrue(unity.bridge.showRewardedVideo("{\"source\":\"w2e_ladder\"}"))
            unity.waitFor("video hidden") { unity.toUnity.count { it.startsWith("M.onRewardedVideoAdHidden(true") } > hidden }
        }
        waitFor("F.onW2eLadderSessionUpdated({\"featureActive\":true,\"currentRound\":1,\"ladderCompleted\":false,\"stepsTotal\":2,\"stepsCompleted\":0")
    }
}
