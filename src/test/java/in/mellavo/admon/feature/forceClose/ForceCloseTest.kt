package `in`.mellavo.admon.feature.forceClose

import android.app.Activity
import android.app.Application
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.GameApplication
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Force close v1: an interstitial still on screen when its time runs out, with the game paused, is closed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForceCloseTest {

    @Test
    fun interstitialIsClosedWhenItsTimeRunsOut() {
        // the dashboard names the network that fills (AppLovin's own are never force closed); the ad stays on screen
        AppLovinSdk.networkName = "Unity Ads"
        AppLovinSdk.holdFullscreenAds = true
        // variant 1 reads set1: on, payers and non-payers, cohort from day 0, close after 1 s, all networks
        val runtime = "1:0_1:0:1:all:0:1"
        val unity = UnityStart(mapOf("featureForceClose" to true, "getExperimentVariant(admon_inter_force_close)" to 1,
            "getRuntime(admon_force_close_inter_set1)" to runtime, "getRuntime(admon_force_close_inter_set2)" to runtime))
        unity.waitFor("interstitial loaded") { "M.onAdAvailabilityChanged(true,true)" in unity.toUnity }

        assertTrue(unity.bridge.showInterstitial())
        val ad = openAdScreen(unity)
        unity.bridge.onAppPause(true)

        unity.waitFor("interstitial force closed") { "M.onInterstitialAdHidden" in unity.toUnity }
        assertTrue(ad.isFinishing)
    }

    companion object {
        /** Android starts the ad's activity that the SDK asked for; the app's lifecycle hook records it. */
        fun openAdScreen(unity: UnityStart): Activity {
            val app = RuntimeEnvironment.getApplication()
            app.registerActivityLifecycleCallbacks(GameApplication.AppLifecycleCallbacks())
            unity.waitFor("ad screen asked for") { shadowOf(app).peekNextStartedActivity() != null }
            return Robolectric.buildActivity(AppLovinFullscreenActivity::class.java, shadowOf(app).nextStartedActivity)
                .setup().get()
        }
    }
}
