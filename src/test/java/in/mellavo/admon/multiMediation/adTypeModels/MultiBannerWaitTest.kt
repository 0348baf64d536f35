package `in`.mellavo.admon.multiMediation.adTypeModels

import android.app.Application
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Multi mode's banner unit of a network that starts after the first one: it loads once that SDK reports its start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiBannerWaitTest {

    @Test
    fun bannerOfTheSecondNetworkLoadsOnceThatSdkStarts() {
        // MAX starts first; the banner unit AMBN0 waits up to 10 s for AdMob, which starts at once
        val unity = UnityStart(mapOf("installSource" to "gp", "featureMultiMediationEnabled" to true,
            "getExperimentVariant(admon_multi_mediation_v3)" to 1,
            "getRuntime(admon_multimed_var1)" to "MX_AM:gp@0_99999&0_99999@MX_AM:-1",
            "getExperimentVariant(admon_multi_mediation_banner_psg)" to 1,
            "getRuntime(admon_multi_banner_set1)" to "1::AMBN0:10::30:30::::::::"))
        unity.waitFor("banner shown") { unity.bridge.showBanner() }
        assertTrue(unity.toUnity.any { it.startsWith("M.onAdRevenuePaid(AMBN0,") })
    }
}
