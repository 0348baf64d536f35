/*
 * The test turns on the health experiment, pauses the app through the bridge, and polls the
 * tracking file until it holds both the config and the mediation event names.
 */
package `in`.mellavo.admon.health

import android.app.Application
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** With the health experiment on, config and mediation health events are queued and persisted as tracking. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HealthTrackingTest {
    @Test
    fun healthEventsTrackedWhenExperimentOn() {
        val unity = UnityStart(mapOf("getExperimentVariant(admon_health_tracking)" to 1))
        // The pause is the moment the queued health events are expected to be written to disk.
        unity.bridge.onAppPause(true)
        // filesDir.parent is the app's data directory, so the file sits in an Admon folder next to
        // files.
        val trackingFile = File(unity.activity.filesDir.parent, "Admon/tracking_data.bin")
        unity.waitFor("health tracking persisted") {
            trackingFile.exists() && trackingFile.readText().let { it.contains("config_opted") && it.contains("mediation_adunits") }
        }
    }
}
