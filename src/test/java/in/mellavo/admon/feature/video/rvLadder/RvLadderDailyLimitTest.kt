/*
 * The test shows four rewarded videos tagged with the ladder source, one after another. With 2
 * steps per ladder and one extra ladder a day, the four videos use up the day's ladders. It then
 * waits for the cancel of the availability reminder and checks that no message after it schedules
 * a new availability reminder.
 */
package `in`.mellavo.admon.feature.video.rvLadder

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rewarded-video ladder's daily limit: once the day's last ladder is done, no new ladder is announced. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RvLadderDailyLimitTest {
    @Test
    fun noNewLadderIsAnnouncedOnceTheDailyLimitIsReached() {
        // as RvLadderTest (2 steps, 1 extra ladder a day after 0 min), with availability notifications on
        val runtime = "0:1_3:-1:7:-1:2:30^100:5:1^2:10^20:1:0:1@0:1_0:1@2"
        val unity = UnityStart(mapOf("featureRvLadderEnabled" to true, "getExperimentVariant(admon_w2e_ladder)" to 1,
            "getRuntime(admon_w2e_ladder_var1_non_payer)" to runtime))
        repeat(4) {
            unity.waitFor("rewarded video ready") { AdmonMediation.instance.mediation.isRewardedVideoAvailable(false) }
            // The count is taken before the show, so the wait below reacts only to this video's
            // hidden message and not to an earlier one.
            val hidden = unity.toUnity.count { it.startsWith("M.onRewardedVideoAdHidden(true") }
            assertTrue(unity.bridge.showRewardedVideo("{\"source\":\"w2e_ladder\"}"))
            unity.waitFor("video hidden") { unity.toUnity.count { it.startsWith("M.onRewardedVideoAdHidden(true") } > hidden }
        }
        val limitReached = "F.onW2eLadderSaveNotificationData({\"action\":\"cancel\",\"type\":\"availability\"})"
        unity.waitFor("availability reminder cancelled") { limitReached in unity.toUnity }
        // indexOf finds the first cancel, and drop keeps that message and everything sent to Unity
        // after it.
        val after = unity.toUnity.drop(unity.toUnity.indexOf(limitReached))
        // A scheduled reminder carries a title after its type, which a cancel does not; the list
        // is passed as the message so a failure shows what was sent.
        assertTrue(after.toString(), after.none { it.contains("\"type\":\"availability\",\"title\"") })
    }
}
