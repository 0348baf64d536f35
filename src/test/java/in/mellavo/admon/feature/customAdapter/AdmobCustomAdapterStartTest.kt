package `in`.mellavo.admon.feature.customAdapter

import android.app.Application
import android.os.Bundle
import com.google.android.gms.ads.MobileAds
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterInterstitialAdListener
import `in`.mellavo.admon.feature.customAdapter.mediationHelpers.admob.PsAdmobCustomAdapter
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Multi mode over AdMob with the custom adapter feature on: AdMob makes PsAdmobCustomAdapter from the class name its
 * dashboard names, and Unity's interstitial and banner are the own waterfall's ads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdmobCustomAdapterStartTest {
    @Test
    fun unitysInterstitialAndBannerComeFromTheOwnWaterfallThroughAdmob() {
        // banner caching (admon_multi_banner_set1) reloads AMBN0 5 s after each show
        val banner = mapOf("getExperimentVariant(admon_multi_mediation_banner_psg)" to 1,
            "getRuntime(admon_eca_banner_cont)" to "1:1:1:2:4:3600:1.0", "getRuntime(admon_multi_banner_set1)" to "1::AMBN0:1::5:5::::::::")
        val unity = UnityStart(customAdapterAnswers("AM") + banner) {
            DataBaseHelper.saveToFile("custom_adapter_wc_v2.json", WATERFALL_CONFIG)
            // the AB ad units a previous session saved (their download fails offline)
            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json",
                """{"bn":[{"bd":{"p0":{"AMBN0":{"d":"ca-app-pub-0000000000000000/0000000019"}}}}],""" +
                """"it":[{"bd":{"p0":{"AMIT0":{"d":"ca-app-pub-0000000000000000/0000000013"}}}}]}""")
            MobileAds.customEvents[PsAdmobCustomAdapter::class.java.name] =
                Bundle().apply { putString("label", "ps_2.5"); putString("parameter", "eca-admob") }
        }
        unity.waitFor("waterfall loaded") { PSCustomAdapterInterstitialAdListener.getInstance()?.loadedRequests?.isNotEmpty() == true }
        // AdMob may hold its own fill from before the waterfall loaded: its reload after that show goes to the adapter
        repeat(2) { shown ->
            unity.waitFor("interstitial ready") { AdmonMediation.instance.mediation.isInterstitialAvailable(false) }
            unity.bridge.showInterstitial()
            unity.waitFor("interstitial hidden") { unity.toUnity.count { it.startsWith("M.onInterstitialAdHidden") } > shown }
        }
        // AdMob names a custom event's fill "Custom Event"; its revenue is the own waterfall's cpm
        unity.waitFor("the custom adapter's ad paid 2.5") {
            unity.toUnity.any { it.startsWith("M.onAdRevenuePaid(AMIT0,ca-app-pub-0000000000000000/0000000013,Custom Event,0,2.5") }
        }
        // the shown banner's reload goes to the adapter too
        unity.bridge.showBanner()
        unity.waitFor("the custom adapter's banner paid 2.5") {
            unity.toUnity.any { it.startsWith("M.onAdRevenuePaid(AMBN0,ca-app-pub-0000000000000000/0000000019,Custom Event,0,2.5") }
        }
    }
}
