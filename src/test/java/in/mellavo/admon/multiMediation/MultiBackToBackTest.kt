/*
 * Runs one rewarded call in multi mode with back-to-back ads on. The config map and the saved unit
 * store give the harness a MAX rewarded unit and a MAX interstitial unit, and the test waits for
 * both to load. It then shows the ad, reads the counter label on each ad screen and finishes that
 * screen by hand. Finally it counts the strings sent to Unity.
 */
package `in`.mellavo.admon.multiMediation

import android.app.Activity
import android.app.Application
import android.widget.TextView
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.sdk.AppLovinSdk
import `in`.mellavo.GameApplication
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdmonMediationSettings
import `in`.mellavo.admon.R
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Back-to-back ads in multi mode: one rewarded call plays two loaded units under the counter, and Unity hears one hidden. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiBackToBackTest {

    /**
     * Returns the text of the first given screen that holds the ad counter label, or null when
     * none does. Null entries are skipped, so a last activity that is not yet set can be passed
     * in.
     */
    private fun counter(vararg screens: Activity?) =
        screens.firstNotNullOfOrNull { it?.findViewById<TextView>(R.id.ad_counter_text)?.text?.toString() }

    /** Android starts the ad's screen that MAX asked for; the app's lifecycle hook makes it the newest activity. */
    private fun adScreen(unity: UnityStart): Activity {
        val app = RuntimeEnvironment.getApplication()
        unity.waitFor("ad screen asked for") { shadowOf(app).peekNextStartedActivity() != null }
        // Waits for a queued activity intent, then builds and sets up the MAX fullscreen activity
        // from it so the test can finish it. Each call takes one queued intent off the queue, so
        // the two calls below get the first ad's screen and then the second ad's screen.
        return Robolectric.buildActivity(AppLovinFullscreenActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun rewardedCallPlaysTwoAdsInARow() {
        AppLovinSdk.holdFullscreenAds = true
        val unity = UnityStart(mapOf("installSource" to "gp", "featureMultiMediationEnabled" to true,
            "getExperimentVariant(admon_multi_mediation_v3)" to 1,
            "getRuntime(admon_multimed_var1)" to "MX_AM:gp@0_99999&0_99999@MX_AM:-1",
            // 1 s init windows for the interstitial and rewarded units
            "getExperimentVariant(admon_multi_mediation_inter_psg)" to 1, "getExperimentVariant(admon_multi_mediation_w2e_psg)" to 1,
            "getRuntime(admon_multi_inter_set1)" to "1:0_0:MXIT0:1::::::::::::::",
            "getRuntime(admon_multi_w2e_set1)" to "1:0_0:MXRV0:1::::::",
            // rewarded back-to-back: any day, units MXRV0 and MXIT0 (interstitials shown from day 1), at least 2 loaded, no gap
            "featureBackToBackAdsEnabled" to true, "getExperimentVariant(admon_b2b_ads)" to 1,
            "getRuntime(admon_b2b_rv_ads_set1_new)" to "0_0:MXRV0_MXIT0:-1:-1:2:0:0.0:0.0:0:0:0:IT_1_1:0")) {
            // This block runs inside the harness before any load is awaited. It writes the unit
            // store that gives both MXIT0 and MXRV0 an entry.
            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json", "{\"it\":[{\"bd\":{\"p0\":{\"MXIT0\":{\"d\":\"mx-it-1\"}}}}]," +
                "\"rv\":[{\"bd\":{\"p0\":{\"MXRV0\":{\"d\":\"mx-rv-1\"}}}}]}")
        }
        // The game's lifecycle callbacks keep lastActivity on the newest activity, which the
        // second counter check reads.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(GameApplication.AppLifecycleCallbacks())
        unity.waitFor("both units loaded", 40) {
            listOf("MXRV0", "MXIT0").all { AdmonMediation.instance.mediation.getAdUnitForName(it)?.loaded == true }
        }

        assertTrue(unity.bridge.showRewardedVideo())
        unity.waitFor("first ad under its counter") { counter(unity.activity) == "Ad 1 of 2" }
        adScreen(unity).finish()
        // The second label may be on the game activity or on the newest screen, so both are
        // searched.
        unity.waitFor("second ad under its counter") { counter(unity.activity, AdmonMediationSettings.instance.lastActivity) == "Ad 2 of 2" }
        adScreen(unity).finish()
        unity.waitFor("sequence over") { unity.toUnity.any { it.startsWith("M.onRewardedVideoAdHidden(") } }

        // Exactly two revenue events from MX units carry the back-to-back rewarded tag, one for
        // each ad in the sequence.
        assertEquals(2, unity.toUnity.count { it.startsWith("M.onAdRevenuePaid(MX") && it.endsWith(",back_to_back_rv)") })
        assertEquals(1, unity.toUnity.count { it.startsWith("M.onRewardedVideoAdHidden(") })
    }
}
