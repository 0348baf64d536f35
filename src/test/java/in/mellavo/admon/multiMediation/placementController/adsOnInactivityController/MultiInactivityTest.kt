/*
 * Follows an interstitial shown on inactivity in multi mode, using an AdMob unit from a saved
 * store. The activity is built before the harness starts so that touches can be sent to it. The
 * test keeps touching for about 6 s and checks that no toaster was asked for. Then it stops and
 * waits for the toaster, the revenue event tagged ad_on_inactivity, and the hidden callback.
 */
package `in`.mellavo.admon.multiMediation.placementController.adsOnInactivityController

import android.app.Application
import `in`.mellavo.AppActivity
import `in`.mellavo.admon.feature.DataBaseHelper
import `in`.mellavo.admon.unity.UnityAdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Ads on inactivity in multi mode: touches on the game's activity hold the ad back; once idle, the toaster, then the ad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MultiInactivityTest {

    @Test
    fun idleUserGetsTheToasterThenTheAd() {
        val activity = Robolectric.buildActivity(AppActivity::class.java).get()
        UnityAdmonMediation.instance.setPuzzleNum(60)
        // 3 s idle, 1 s toaster; the placement shows interstitial units (IT_0_0)
        val runtime = "-1_0:0:3:0:1000:1:2_-1:30_45_45:-1:INTERSTITIAL:1.0:0.6:1.0:1:IT_0_0:0"
        val start = UnityStart(mapOf("installSource" to "gp", "featureMultiMediationEnabled" to true,
            "getExperimentVariant(admon_multi_mediation_v3)" to 1,
            "getRuntime(admon_multimed_var1)" to "AM_MX:gp@0_99999&0_99999@AM_MX:-1",
            "featureAdsOnInactivityEnabled" to true, "canShowAdOnInactivity" to true,
            "getExperimentVariant(admon_ad_on_inactivity)" to 1,
            "getRuntime(admon_ad_on_inactivity_set1)" to runtime, "getRuntime(admon_ad_on_inactivity_set2)" to runtime)) {
            // a returning user: a previous session saved the AB ad units and the eligibility
            DataBaseHelper.saveToFile("AD_UNIT_JSON_STORE.json",
                """{"it":[{"bd":{"p0":{"AMIT0":{"d":"ca-app-pub-0000000000000000/0000000013"}}}}]}""")
            DataBaseHelper.saveToSettings("multi_mediation_flag", "1")
        }
        // Counts the toaster requests sent to Unity with the arguments (1,1).
        fun toasters() = start.toUnity.count { it.startsWith("F.showAdOnInactivityToaster(1,1)") }

        val end = System.currentTimeMillis() + 6000
        start.waitFor("user busy for a while") {
            // Each poll sends one interaction and sleeps 200 ms, so for the full 6 s the user is
            // never idle for the 3 s the runtime sets. The wait ends only once the deadline has
            // passed.
            activity.onUserInteraction()
            Thread.sleep(200)
            System.currentTimeMillis() > end
        }
        assertEquals(0, toasters())
        // After the last touch, the 3 s idle window has to run out before the toaster is asked
        // for.
        start.waitFor("toaster once idle") { toasters() > 0 }
        start.waitFor("ad shown") {
            start.toUnity.any { it.startsWith("M.onAdRevenuePaid(AMIT0,") && it.endsWith(",ad_on_inactivity)") }
        }
        start.waitFor("closed") { start.toUnity.any { it.startsWith("M.onAdOnInactivityHidden") } }
    }
}
