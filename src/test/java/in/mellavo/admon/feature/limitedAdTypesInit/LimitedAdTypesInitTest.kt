package `in`.mellavo.admon.feature.limitedAdTypesInit

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Crash-aware ad init: after crash days in the window the user steps into phase 1 and fewer rewarded units start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LimitedAdTypesInitTest {
    @Test
    fun crashDaysLimitTheRewardedUnitsStarted() {
        // 7 active days window, 2 crash days per step, phase 1 strength 3; the country runtime is for "zz" only
        val runtime = "7:2_2_2_2:60:3:3_3_3_3:7_7_7_7:1:0:1"
        val country = "7:2_2_2_2:60:3:3_3_3_3:7_7_7_7:1:0:zz:1"
        UnityStart(mapOf("featureLimitedAdTypesInit" to true, "getExperimentVariant(admon_limited_ad_types_init)" to 1,
            "getRuntime(admon_limited_ad_types_init_var1)" to runtime, "getRuntime(admon_limited_ad_types_init_var2)" to runtime,
            "getRuntime(admon_limited_ad_types_init_country_var1)" to country,
            "getRuntime(admon_limited_ad_types_init_country_var2)" to country)) {
            // what an earlier session left: history migrated, two of its active days with crashes
            DataBaseHelper.saveToSettings("FLUTTER_MIGRATION_STATUS_v2", "1")
            DataBaseHelper.saveToSettings("CRASHES_DATA_STORE",
                "[{\"midNightTimeStamp\":86400,\"crashesCount\":2},{\"midNightTimeStamp\":0,\"crashesCount\":1}]")
        }
        val admon = AdmonMediation.instance
        assertEquals(1, admon.featureController.limitedAdTypesInit.currentPhase)
        assertEquals(1, admon.mediation.mediationData.getAdUnitConfig().videoAdUnit.size)
    }
}
