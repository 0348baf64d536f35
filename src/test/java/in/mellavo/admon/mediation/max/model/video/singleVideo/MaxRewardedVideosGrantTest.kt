package `in`.mellavo.admon.mediation.max.model.video.singleVideo

import android.app.Application
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rewarded videos in single (MAX) mode: a video closed too soon grants no reward. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MaxRewardedVideosGrantTest {

    @Test
    fun videoClosedAfterOneSecondGrantsNoReward() {
        // the video is closed after 1 s (the stand-in still reports the reward), short of the 5 s a grant asks for
        AppLovinSdk.playMillis = 1000
        val start = UnityStart()
        // the rewarded unit itself, not the interstitial backfill that also makes a video available
        start.waitFor("VIDEO_1 loaded") { AdmonMediation.instance.mediation.getAdUnitForName("VIDEO_1")?.loaded == true }
        assertTrue(start.bridge.showRewardedVideo())
        start.waitFor("rewarded video hidden") { start.toUnity.any { it.startsWith("M.onRewardedVideoAdHidden") } }
        assertTrue(start.toUnity.toString(), start.toUnity.any { it.startsWith("M.onRewardedVideoAdHidden(false") })
    }
}
