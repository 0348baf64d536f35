/*
 * Shows one MAX rewarded unit in multi mode and checks the grant flag in its hidden callback. The
 * unit store is written in the harness block before start. The test polls until a rewarded video
 * is available, shows it, and waits for the hidden callback.
 */
package `in`.mellavo.admon.multiMediation.placementController.rewardedController

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Multi mode's rewarded video: a video watched to its end (5 s on screen at least) is granted when it closes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiRewardedGrantTest {

    @Test
    fun watchedVideoIsGranted() {
        val unity = UnityStart(mapOf("installSource" to "gp", "featureMultiMediationEnabled" to true,
            "getExperimentVariant(admon_multi_mediation_v3)" to 1,
            "getRuntime(admon_multimed_var1)" to "MX_AM:gp@0_99999&0_99999@MX_AM:-1",
            // a 1 s init window for the rewarded unit
            "getExperimentVariant(admon_multi_mediation_w2e_psg)" to 1, "getRuntime(admon_multi_w2e_set1)" to "1:0_0:MXRV0:1::::::")) {
            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json", "{\"rv\":[{\"bd\":{\"p0\":{\"MXRV0\":{\"d\":\"mx-rv-1\"}}}}]}")
        }
        unity.waitFor("rewarded video ready", 40) { AdmonMediation.instance.mediation.isRewardedVideoAvailable(false) }

        assertTrue(unity.bridge.showRewardedVideo())
        unity.waitFor("video closed") { unity.toUnity.any { it.startsWith("M.onRewardedVideoAdHidden(") } }
        // single fails if more than one hidden callback arrived. In that callback the first
        // argument is true, meaning the reward was granted, and the second argument is empty.
        assertEquals("M.onRewardedVideoAdHidden(true,)", unity.toUnity.single { it.startsWith("M.onRewardedVideoAdHidden(") })
    }
}
