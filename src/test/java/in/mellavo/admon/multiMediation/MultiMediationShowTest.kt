/*
 * Starts Unity with multi mode switched on and an AM_MX runtime, then checks the interstitial, the
 * banner and the placement-type tracking in turn. Each check polls either the strings sent to
 * Unity or the tracking file under the app's data folder. The interstitial must report as
 * available before it is shown, and the file is read only after the info call has run.
 */
package `in`.mellavo.admon.multiMediation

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
import java.io.File

/** Unity switches multi-mediation on through the feature flag, the user's variant and that variant's runtime. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiMediationShowTest {

    @Test
    fun multiModeShowsInterstitialAndBanner() {
        val unity = UnityStart(mapOf("trackingId" to "", "userHashParams" to "", "mediationRewardedVideoEnabled" to false,
            "featureMultiMediationEnabled" to true, "getExperimentVariant(admon_multi_mediation_v3)" to 1,
            "getRuntime(admon_multimed_var1)" to "AM_MX:"))
        val toUnity = unity.toUnity
        val bridge = unity.bridge
        unity.waitFor("interstitial loaded") { toUnity.contains("M.onAdAvailabilityChanged(true,false)") }
        // Once multi mode has been chosen, the saved setting holds the string 1.
        assertEquals("1", DataBaseHelper.getFromSettings("multi_mediation_flag"))

        assertTrue(bridge.showInterstitial())
        unity.waitFor("interstitial hidden") { toUnity.contains("M.onInterstitialAdHidden") }
        assertTrue(toUnity.any { it.startsWith("M.onAdRevenuePaid(AMIT0,") })
        unity.waitFor("banner shown") { bridge.showBanner() }

        // the placement info lists each ad type's eligible units
        AdmonMediation.instance.featureController.unifiedTracking.multiMedPlacementTypeInfo(false, false, false)
        val file = File(unity.activity.filesDir.parent, "Admon/tracking_data.bin")
        val placementTypeInfo = Regex("\"c\":\"placement_type_info\".*?\"s\":\"([^\"]*)\"")
        unity.waitFor("placement type info tracked") { file.exists() && placementTypeInfo.containsMatchIn(file.readText()) }
        // The tracked value joins ad types with @ and lists each type's units after ~. Everything
        // from the app-open entry onward is cut off before the comparison.
        assertEquals("BN~AMBN0@IT~AMIT0@RV~AMRV0", placementTypeInfo.find(file.readText())!!.groupValues[1].substringBefore("@AO~"))
    }
}
