/*
 * Sets the reported version code to 1, starts the game in test mode with automation on, and calls
 * the automation server on loopback port 8080. The test expects "true" from /showDebugger and
 * "false" from an unknown path.
 */
package `in`.mellavo.admon.automation

import android.app.Application
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/** In test mode with automation on (odd build number), the automation server answers on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AutomationServerTest {
    @Test
    fun answersOnLoopbackInTestMode() {
        val app = RuntimeEnvironment.getApplication()
        // This changes the package info Robolectric reports, so start-up reads version code 1. It
        // must be set before UnityStart.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 1
        UnityStart(mapOf("testMode" to true, "automationEnabled" to true))

        assertEquals("true", URL("http://127.0.0.1:8080/showDebugger").readText())
        assertEquals("false", URL("http://127.0.0.1:8080/unknown").readText())
    }
}
