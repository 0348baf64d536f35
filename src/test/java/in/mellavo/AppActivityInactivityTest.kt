/*
 * Checks that touches on AppActivity hold back the ad-on-inactivity cycle. A UnityStart stub
 * supplies the feature flags, variant and runtime config, then the test waits until the first ad
 * has been hidden. It keeps calling onUserInteraction for about 4.5 s, expects no new toaster in
 * that window, and finally expects one once the touches stop.
 */
package `in`.mellavo

import android.app.Application
import `in`.mellavo.admon.unity.UnityAdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Ads on inactivity in single (MAX) mode: touches on the game's activity hold the next ad back until the user goes idle. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppActivityInactivityTest {

    @Test
    fun touchesHoldTheNextAdBack() {
        val activity = Robolectric.buildActivity(AppActivity::class.java).get()
        UnityAdmonMediation.instance.setPuzzleNum(60)
        // 3 s idle, 1 s toaster, 2 s between ads, interstitial units
        val runtime = "-1_0:0:3:0:1000:1:2_-1:30_45_45:-1:INTERSTITIAL:1.0:0.6:1.0:1:IT_1_1:0"
        // The same runtime is given to both sets, so the outcome does not depend on which one the
        // variant reads.
        val start = UnityStart(mapOf("featureAdsOnInactivityEnabled" to true, "canShowAdOnInactivity" to true,
            "getExperimentVariant(admon_ad_on_inactivity)" to 1,
            "getRuntime(admon_ad_on_inactivity_set1)" to runtime, "getRuntime(admon_ad_on_inactivity_set2)" to runtime))
        fun toasters() = start.toUnity.count { it.startsWith("F.showAdOnInactivityToaster") }
        start.waitFor("first inactivity ad") { start.toUnity.any { it.startsWith("M.onAdOnInactivityHidden") } }

        // Counting toasters before and after the busy window avoids depending on how many fired
        // earlier.
        val shown = toasters()
        val end = System.currentTimeMillis() + 4500
        start.waitFor("user busy for a while") {
            activity.onUserInteraction()
            // 200 ms between touches stays well below the configured idle time, so the activity
            // never counts as idle while this loop runs.
            Thread.sleep(200)
            System.currentTimeMillis() > end
        }
        assertEquals(shown, toasters())
        start.waitFor("next ad once idle") { toasters() > shown }
    }
}
