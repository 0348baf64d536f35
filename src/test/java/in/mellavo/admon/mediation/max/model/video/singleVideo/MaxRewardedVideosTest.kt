package `in`.mellavo.admon.mediation.max.model.video.singleVideo

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.mediation.max.MaxAdInfo
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.unity.UnityStart
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Rewarded videos in single (MAX) mode. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MaxRewardedVideosTest {

    @Test
    fun loadWithoutItsAdObjectLeavesTheUnitToTheNextReload() {
        val start = UnityStart()
        val max = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!
        val unit = max.getAdUnitForName("VIDEO_1") as AdUnitRv
        start.waitFor("VIDEO_1 loaded") { unit.loaded }
        // as after a back-to-back sequence: checkAndReload's reload (background) has destroyed the ad object when the
        // hidden callback's load() runs on the main thread; the next reload must load the unit again
        max.maxPlatform.videoDestroy(unit)
        unit.setLoaded(false)
        max.rewardedVideosController.onAdHiddenProperties(MaxAdInfo(null, unit.adUnitId, "AppLovin", "", "VIDEO_1",
            null, null, null, null, null, null, null, 0.0, false))
        runBlocking { max.checkAndReload() }
        start.waitFor("VIDEO_1 loaded again") { unit.loaded }
    }
}
