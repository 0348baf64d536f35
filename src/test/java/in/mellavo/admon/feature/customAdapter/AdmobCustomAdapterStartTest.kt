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
 * dashboard names, and Unity's interstitial is the own waterfall's ad.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdmobCustomAdapterStartTest {
    @Test
    fun unitysInterstitialComesFromTheOwnWaterfallThroughAdmob() {
        val unity = UnityStart(customAdapterAnswers("AM")) {
            DataBaseHelper.saveToFile("custom_adapter_wc_v2.json", WATERFALL_CONFIG)
            // the AB ad units a previous session saved (their download fails offline)
            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json",
                """{"it":[{"bd":{"p0":{"AMIT0":{"d":"ca-app-pub-0000000000000000/0000000013"}}}}]}""")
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
    }
}
