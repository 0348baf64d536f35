package `in`.mellavo.admon.feature.doubleBanners

import android.app.Application
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import `in`.mellavo.admon.util.AndroidFileManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Double banners on a tablet: the MAX config gives banner variant 1 two units ("tb"), and showBanner puts both on screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DoubleBannersTest {

    @Test
    fun tabletShowsBothBannersOfTheConfig() {
        // the best-paying loaded banner is shown first, so the fill must pay something
        AppLovinSdk.revenue = 0.002
        // the config a previous session downloaded (config.json, cached per game and environment)
        val config = """{"maxAds":[{"banners":[{"d":["b06002e4a1d74f6e"]},{"order":"tb","buildNum":0,""" +
            """"tb":["b06002e4a1d74f6e","c4e8a1b2d3f56790"]}],"interstitials":[],"videos":[],"appOpen":[]}]}"""
        // runtime set1: banner variant 1, from day 0 for payers and non-payers, refresh 10 s, reload 20 s
        val unity = UnityStart(mapOf("isTabletOrIPad" to true, "featureDoubleBannersEnabled" to true,
            "getExperimentVariant(admon_banner_max)" to 1, "getRuntime(admon_2_banner_on_tablets_set1)" to "1:0_0:10@20")) {
            AndroidFileManager.writeFile("8-prod-config.json", config)
        }
        unity.waitFor("both banners loaded") { unity.toUnity.count { it == "M.onBannerAdLoaded" } == 2 }

        assertTrue(unity.bridge.showBanner())
        unity.waitFor("two banners on screen") {
            shown(unity.activity.window.decorView) == setOf("b06002e4a1d74f6e", "c4e8a1b2d3f56790")
        }

        // in the background each banner is reloaded (as its reload timer does), which takes both off the screen; when
        // the app comes back, both positions show the new fills
        val max = AdmonMediation.instance.mediation.singleMediationDecisionMaker!!.maxController!!
        val units = listOf("banner_0", "banner_1").map { AdmonMediation.instance.mediation.getAdUnitForName(it)!! }
        val views = units.map { it.viewCount }
        max.onAppPause()
        units.forEach { max.maxFeatureControllerInstance.getDoubleBanners().checkAndLoad(it.adUnitId, false, "view") }
        unity.waitFor("both banners reloaded") { units.all { it.loaded } }
        max.onAppResume(true)
        unity.waitFor("both banners shown again after the resume") {
            units.map { it.viewCount } == views.map { it + 1 } &&
                shown(unity.activity.window.decorView) == setOf("b06002e4a1d74f6e", "c4e8a1b2d3f56790")
        }
    }

    private fun shown(view: View): Set<String> = when {
        view is MaxAdView -> if (view.isShown) setOf(view.adUnitId) else emptySet()
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }.toSet()
        else -> emptySet()
    }
}
