package `in`.mellavo.admon.feature.customAdapter

import android.app.Application
import android.os.Looper
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterRewardedAdListener
import `in`.mellavo.admon.feature.customAdapter.mediationHelpers.max.PsMaxCustomAdapter
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Multi mode over MAX with the custom adapter feature on: the own waterfall loads from its saved config (its download
 * fails offline), MAX makes PsMaxCustomAdapter from the class name its dashboard names, and Unity's rewarded video and
 * banner are the own waterfall's ads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MaxCustomAdapterStartTest {
    @Test
    fun unitysRewardedVideoAndBannerComeFromTheOwnWaterfallThroughMax() {
        val banner = mapOf("getExperimentVariant(admon_multi_mediation_banner_psg)" to 1,
            "getRuntime(admon_eca_banner_cont)" to "1:1:1:2:4:3600:1.0")
        val unity = UnityStart(customAdapterAnswers("MX") + banner) {
            DataBaseHelper.saveToFile("custom_adapter_wc_v2.json", WATERFALL_CONFIG)
            // the AB ad units a previous session saved (their download fails offline)
            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json", """{"bn":[{"bd":{"p0":{"MXBN0":{"d":"0000000000000003"}}}}],""" +
                """"it":[{"bd":{"p0":{"MXIT0":{"d":"0000000000000001"}}}}],"rv":[{"bd":{"p0":{"MXRV0":{"d":"0000000000000002"}}}}]}""")
            AppLovinSdk.customNetworks[PsMaxCustomAdapter::class.java.name] = "ps_2.5"
            MaxAdView.refreshSeconds = 2
        }
        unity.waitFor("waterfall loaded") { PSCustomAdapterRewardedAdListener.getInstance()?.loadedRequests?.isNotEmpty() == true }
        // MAX may hold its own fill from before the waterfall loaded: its reload after that show goes to the adapter
        repeat(2) { shown ->
            unity.waitFor("rewarded ready") { AdmonMediation.instance.mediation.isRewardedVideoAvailable(false) }
            unity.bridge.showRewardedVideo()
            unity.waitFor("rewarded hidden") { unity.toUnity.count { it.startsWith("M.onRewardedVideoAdHidden") } > shown }
        }
        unity.waitFor("the custom adapter's ad paid 2.5") {
            unity.toUnity.any { it.startsWith("M.onAdRevenuePaid(MXRV0,0000000000000002,PsMaxCustomAdapter,0000000000000002,2.5") }
        }
        // the banner's refresh reaches the adapter too
        unity.waitFor("the custom adapter's banner paid 2.5") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the refresh timer's time passes
            unity.toUnity.any { it.startsWith("M.onAdRevenuePaid(MXBN0,0000000000000003,PsMaxCustomAdapter,0000000000000003,2.5") }
        }
    }
}

/** The saved waterfall: one Vungle line per ad type for variant 1, at cpm 2.5. */
internal const val WATERFALL_CONFIG = """{"app_id":{"vungle":"app-1"},"external_flow_wc":{"interstitial":{"1":["vungle::it-1::2.5"]},"video":{"1":["vungle::rv-1::2.5"]},"banner":{"1":["vungle::bn-1::2.5"]}}}"""

/**
 * Multi mode over one source ("MX" or "AM"), variant 1 for each ad type; the custom adapter flow switch runs the
 * external flow for variant 1 (multi-mode fields 6-8); ECA runtimes and caching runtimes with 1 s gaps.
 */
internal fun customAdapterAnswers(source: String): Map<String, Any> = mapOf(
    "testMode" to true, "installSource" to "gp", "featureMultiMediationEnabled" to true, "featureCustomAdapterEnabled" to true,
    "getExperimentVariant(admon_multi_mediation_v3)" to 1, "getRuntime(admon_multimed_var1)" to "$source:gp@0_99999&0_99999@$source:-1",
    "getExperimentVariant(admon_multi_mediation_inter_psg)" to 1, "getExperimentVariant(admon_multi_mediation_w2e_psg)" to 1,
    "getRuntime(admon_custom_adapter_flow_switch)" to "::::::1:1:1",
    "getRuntime(admon_eca_inter_cont)" to "1:1:1:2:4:3600:1.0", "getRuntime(admon_eca_w2e_cont)" to "1:1:1:2:4:3600:1.0",
    "getRuntime(admon_multi_inter_set1)" to "1:0_0:${source}IT0:1" + ":".repeat(14),
    "getRuntime(admon_multi_w2e_set1)" to "1:0_0:${source}RV0:1" + ":".repeat(6),
)
