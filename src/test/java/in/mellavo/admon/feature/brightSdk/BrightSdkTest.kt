package `in`.mellavo.admon.feature.brightSdk

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * Bright SDK as the game drives it: the SDK starts, the first popup is offered to Unity, the user opts in for the
 * first grant of the ladder, the grant is reported, and the revenue (ILRD) event is tracked after the active time.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrightSdkTest {
    @Test
    fun optInGrantsCoinsAndTracksRevenue() {
        // on; day 0 / puzzle 0; any geo; ...; grants payer 90@80 / non-payer 120@75; deducts; quest 150; ILRD after 1 s
        val runtime = "1:0_0:0_0:-1:50_30:30_20:4_3:10_10:2@30_2@20:90@80_120@75:100@80_100@75:1@150:1:0:3@0_4@0"
        val unity = UnityStart(mapOf("featureBrightSdkEnabled" to true, "getExperimentVariant(admon_bright_sdk)" to 1,
            "getRuntime(admon_bright_sdk_set1)" to runtime))
        fun waitFor(what: String) = unity.waitFor("$what sent to Unity") { unity.toUnity.contains(what) }
        waitFor("F.updateAutoSurfacingEligibilityForBrightSdk({\"canShow\":true})")

        val features = AdmonMediation.instance.featureController
        assertEquals(120, features.getCoinGrantValForBrightSdk("auto_surface"))
        assertTrue(features.onConsentAcceptForBrightSdk(120))
        waitFor("F.updateAutoSurfacingEligibilityForBrightSdk({\"canShow\":false})")
        unity.bridge.onAction("{\"action\":\"brightSDK\",\"subAction\":\"onCashGrant\",\"coinAmount\":120,\"success\":true}")
        val tracking = File(unity.activity.filesDir.parent, "Admon/tracking_data.bin")
        unity.waitFor("grant and ILRD tracked") {
            tracking.exists() && tracking.readText().let { it.contains("\"c\":\"grant\",\"o\":\"success\",\"f\":\"120\"") && it.contains("\"k\":\"bright_ilrd\"") }
        }
        assertEquals(0, features.getCoinGrantValForBrightSdk("auto_surface"))
    }

    @Test
    fun runtimeWithoutTheOptionalSessionFieldsLoads() {
        // the 13 fields the parser requires; session days and DAU thresholds keep their defaults
        val model = BrightSdkModel()
        assertTrue(model.loadRuntimes("1:0_0:0_0:-1:50_30:30_20:4_3:10_10:2@30_2@20:90@80_120@75:100@80_100@75:1@150:1"))
        assertEquals(2, model.minEligibleSessionTimeDays)
    }
}
