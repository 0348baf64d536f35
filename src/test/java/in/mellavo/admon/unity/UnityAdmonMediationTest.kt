/*
 * Runs the Unity start in test mode and waits until an interstitial is available. It shows the
 * interstitial, waits for the hidden callback recorded under the M. prefix, and checks that a
 * displayed callback was recorded too. It then reports an app pause and polls for up to ten
 * seconds until the tracking file contains hard_launch.
 */
package `in`.mellavo.admon.unity

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start as Unity drives it: the config and listeners are Unity's proxies, the activity comes from
 * the app's lifecycle callback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnityAdmonMediationTest {

    @Test
    fun initializeShowAndTrack() {
        val unity = UnityStart(mapOf("testMode" to true))
        val bridge = unity.bridge

        unity.waitFor("interstitial ready") { AdmonMediation.instance.mediation.isInterstitialAvailable(false) }
        assertTrue(bridge.showInterstitial())
        unity.waitFor("M.onInterstitialAdHidden") { unity.toUnity.any { it.startsWith("M.onInterstitialAdHidden") } }
        assertTrue(unity.toUnity.any { it.startsWith("M.onInterstitialAdDisplayed") })

        bridge.onAppPause(true)
        // filesDir.parent is the app's data directory, so the Admon folder sits beside files, not
        // inside it.
        val trackingFile = File(unity.activity.filesDir.parent, "Admon/tracking_data.bin")
        val end = System.currentTimeMillis() + 10_000
        // The loop ends when the text appears or ten seconds pass, whichever comes first. The
        // assertion after it then fails in the deadline case, or throws if the file was never
        // created, since readText needs an existing file.
        while (System.currentTimeMillis() < end && !(trackingFile.exists() && trackingFile.readText().contains("hard_launch"))) {
            Thread.sleep(20)
        }
        assertTrue(trackingFile.readText().contains("hard_launch"))
    }
}
