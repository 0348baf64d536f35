/*
 * Starts the ad layer, calls the bridge's setters and an onScreenChange action, then a pause and a
 * resume. After each step whose effect shows up later, the test waits on the application data. The
 * setter values are checked only at the end, after all the waits have passed.
 */
package `in`.mellavo.admon.unity

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Unity's game events (onAction), lifecycle calls and state setters reach the ad layer's data. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnityGameEventsTest {
    @Test
    fun actionsPauseResumeAndSetters() {
        val unity = UnityStart()
        val bridge = unity.bridge
        val data = AdmonMediation.instance.applicationData

        bridge.setPuzzleNum(12)
        bridge.setPuzzleClearThresholdStatus(true)
        bridge.setItViewCallFromMainPuzzle(true)
        bridge.setScreenAfterAppPause("home")
        bridge.onAction("""{"action":"onScreenChange","currScreen":"level"}""")
        unity.waitFor("screen change") { data.screen == "level" }

        bridge.onAppPause(true)
        // The pause is awaited before the resume. Otherwise a false appPause left over from before
        // the pause could let the resume wait pass at once, without checking a change.
        unity.waitFor("pause") { data.appPause }
        bridge.onAppResume(true)
        unity.waitFor("resume") { !data.appPause }

        assertEquals(12, data.puzzle)
        assertTrue(data.puzzleClearThresholdStatus)
        assertTrue(data.itViewCallFromMainPuzzle)
        // The screen given to setScreenAfterAppPause is read back from the mediation's data, not
        // from applicationData.
        assertEquals("home", AdmonMediation.instance.mediation.mediationData.getScreenAfterAppPause())
    }
}
