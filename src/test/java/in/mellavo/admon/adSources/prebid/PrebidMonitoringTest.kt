package `in`.mellavo.admon.adSources.prebid

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Multi mode with the Prebid banner unit PRBN0: the SDK's analytics reach PrebidMonitoring, which tracks the request
 * under its config id, the bid in its currency and the impression under its ad unit id.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrebidMonitoringTest {

    @Test
    fun bannerRequestBidAndImpressionAreTrackedWithTheirIds() {
        // networks AdMob and Prebid; Prebid on (variant 1: on, any memory and country, no refresh, default floors)
        val unity = UnityStart(mapOf("installSource" to "gp", "featureMultiMediationEnabled" to true,
            "getExperimentVariant(admon_multi_mediation_v3)" to 1, "getRuntime(admon_multimed_var1)" to "AM_PR:gp@0_99999&0_99999@AM_PR:-1",
            "featurePrebidEnabled" to true, "getExperimentVariant(admon_prebid_single_banner_caching)" to 1,
            "getRuntime(admon_prebid_single_banner_caching_var1)" to "1:-1:-1:0:0:-1")) {
            // the ad units a previous session downloaded: PRBN0 is Prebid config 17-banner-320x50
            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json", """{"bn":[{"bd":{"p0":{"AMBN0":{"d":"am-bn-1"},""" +
                """"PRBN0":{"d":"17-banner-320x50"}}}}]}""")
        }
        unity.waitFor("Prebid SDK initialised") { AdmonMediation.instance.featureController.prebidManager?.isSdkInitialized == true }
        unity.waitFor("banner shown") { unity.bridge.showBanner() }

        val file = File(unity.activity.filesDir.parent, "Admon/tracking_data.bin")
        unity.waitFor("request, bid and impression tracked") {
            file.exists() && file.readText().let {
                "\"c\":\"prebid_ack_request\",\"o\":\"\",\"f\":\"\",\"g\":\"17-banner-320x50\"" in it &&
                    "\"c\":\"prebid_ack_bid_response\",\"o\":\"false\",\"f\":\"prebid\",\"g\":\"0.0@USD\"" in it &&
                    "\"c\":\"prebid_ack_display\",\"o\":\"\",\"f\":\"\",\"g\":\"17-banner-320x50\"" in it
            }
        }
    }
}
