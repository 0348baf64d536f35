package `in`.mellavo.admon.feature.customAdapter

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.feature.customAdapter.config.PlacementInfo
import `in`.mellavo.admon.feature.customAdapter.listener.external.PSCustomAdapterRewardedAdListener
import `in`.mellavo.admon.feature.customAdapter.mediationHelpers.max.PsMaxCustomAdapter
import `in`.mellavo.admon.unity.UnityAdmonConfig
import `in`.mellavo.admon.unity.UnityAdmonConfigProxy
import java.io.File
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * MAX's waterfall names the custom network by its adapter class: MAX makes PsMaxCustomAdapter from that name,
 * and the rewarded ad it loads and shows is the one the own waterfall holds.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MaxCustomNetworkByNameTest {
    private val calls = mutableListOf<String>()
    private val gameSide = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) { calls += "loaded:${ad.networkName}" }
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) { calls += "loadFailed:${error.code}" }
        override fun onAdDisplayed(ad: MaxAd) { calls += "displayed:${ad.networkName}" }
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) { calls += "displayFailed:${error.code}" }
        override fun onAdClicked(ad: MaxAd) { calls += "clicked" }
        override fun onAdHidden(ad: MaxAd) { calls += "hidden" }
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) { calls += "rewarded" }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun resetStandIn() {
        AppLovinSdk.customNetworks.clear()
    }

    @Test
    fun maxLoadsTheCustomAdapterByItsClassNameAndShowsTheOwnWaterfallsAd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdmonMediationSettings.instance.activity = activity
        val proxy = Proxy.newProxyInstance(
            UnityAdmonConfigProxy::class.java.classLoader, arrayOf(UnityAdmonConfigProxy::class.java)
        ) { _, method, args ->
            when {
                // the external flow runs for rewarded variant 1 (single mediation: the sixth field)
                method.name == "getRuntime" && args[0] == "admon_custom_adapter_flow_switch" -> ":::::1"
                method.returnType == String::class.java -> ""
                method.returnType == Boolean::class.javaPrimitiveType -> false
                method.returnType == Int::class.javaPrimitiveType -> 0
                method.returnType == Long::class.javaPrimitiveType -> 0L
                method.returnType == Double::class.javaPrimitiveType -> 0.0
                else -> null
            }
        } as UnityAdmonConfigProxy
        AdmonMediation.instance.admonConfig = UnityAdmonConfig(proxy)
        // the waterfall config as an earlier session saved it
        File(activity.filesDir, "custom_adapter_wc_v2.json").writeText(
            """{"app_id":{"vungle":"app-1"},"external_flow_wc":{"video":{"1":["vungle::rv-1::2.5"]}}}"""
        )
        CustomAdapterController.getInstance().loadCustomAdapterData(8, "prod", false, -1, -1, 1, true)
        idle()
        PSCustomAdapterRewardedAdListener.getInstance()!!.loadAdForPlacement(PlacementInfo("vungle::rv-1::2.5"))
        idle()

        AppLovinSdk.customNetworks[PsMaxCustomAdapter::class.java.name] = "ps_2.5"
        val rewarded = MaxRewardedAd.getInstance("max-rv", activity)
        rewarded.setListener(gameSide)
        rewarded.loadAd()
        idle()
        assertEquals(listOf("loaded:PsMaxCustomAdapter"), calls)

        rewarded.showAd("rv", activity)
        idle()
        assertEquals(
            listOf("loaded:PsMaxCustomAdapter", "displayed:PsMaxCustomAdapter", "rewarded", "hidden"), calls
        )
    }
}
