/*
 * Sets server and local sync times on one TrackingDataManager, saves it and waits up to five
 * seconds for the file under the app data directory. It then loads a fresh manager and expects
 * both times back unchanged.
 */
package `in`.mellavo.admon.util.tracking

import android.app.Activity
import android.app.Application
import `in`.mellavo.admon.AdmonMediationSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Stored tracking data (Admon/tracking_data.bin) across a restart. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackingDataManagerTest {
    /** The sync times a server answer sets are saved, so a restart does not sync again straight away. */
    @Test
    fun syncTimesAreSavedWithoutOtherChanges() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdmonMediationSettings.setLastActivity(activity)
        val file = File(activity.filesDir.parent, "Admon/tracking_data.bin")

        val manager = TrackingDataManager()
        // The first value is read back with getLastSync and the second with getLocalLastSync. The
        // five-second gap between them tells them apart, so swapped fields would fail the checks.
        manager.updateLastSync(1_700_000_000L, 1_700_000_005L)
        runBlocking { manager.saveData() }
        val end = System.currentTimeMillis() + 5000
        // The file is polled for even after saveData returns. The deadline is not asserted, so a
        // missing file shows up as wrong times below.
        while (!file.exists() && System.currentTimeMillis() < end) Thread.sleep(20)

        val restarted = TrackingDataManager()
        restarted.loadData()
        assertEquals(1_700_000_000L, restarted.getLastSync())
        assertEquals(1_700_000_005L, restarted.getLocalLastSync())
    }
}
