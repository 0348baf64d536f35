package `in`.mellavo.admon.feature.forceCloseV2

import android.app.Application
import android.os.Looper
import android.view.View
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.admon.R
import `in`.mellavo.admon.feature.forceClose.ForceCloseTest
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** Force close v2: the X button is drawn over the interstitial after its countdown, and pressing it closes the ad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ForceCloseXButtonTest {

    @Test
    fun xButtonAfterItsCountdownClosesTheInterstitial() {
        AppLovinSdk.networkName = "Unity Ads"
        AppLovinSdk.holdFullscreenAds = true
        // interstitials, variant 1 -> set1: normal close off; X button after 1 s with a 2 s countdown; no network excluded
        val unity = UnityStart(mapOf("featureForceClose" to true,
            "getExperimentVariant(admon_inter_force_close_x_button)" to 1,
            "getRuntime(admon_inter_force_close_x_button_set1)" to "0:0:1_1:it@-1:all:1:0:1_1:it@1^2:all:none:none"))
        unity.waitFor("interstitial loaded") { "M.onAdAvailabilityChanged(true,true)" in unity.toUnity }

        assertTrue(unity.bridge.showInterstitial())
        val ad = ForceCloseTest.openAdScreen(unity)
        unity.waitFor("X button drawn") { ad.findViewById<View>(R.id.close_button) != null }
        val x = ad.requireViewById<View>(R.id.close_button)
        assertEquals(View.GONE, x.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, x.visibility)

        x.performClick()
        unity.waitFor("interstitial closed by the X") { "M.onInterstitialAdHidden" in unity.toUnity }
        assertTrue(ad.isFinishing)
    }
}
