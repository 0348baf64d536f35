package `in`.mellavo.admon.data

import android.app.Application
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MainAppDatabase
import org.junit.Assert.assertEquals
import java.io.File

/** The ad layer keeps its state in JSON files under Admon/ (saved on pause) and its history in admonData.db. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StorageTest {
    @Test
    fun jsonFilesSavedOnPause() {
        val unity = UnityStart()
        unity.bridge.onAppPause(true)
        val dir = File(unity.activity.filesDir.parent, "Admon")
        // written only on pause
        unity.waitFor("application data saved") {
            dir.listFiles()?.any { it.name.endsWith("-applicationData.json") && it.readText().contains("\"sessionNumOfTheDay\"") } == true
        }
        unity.waitFor("mediation data saved") { dir.listFiles()?.any { it.name.endsWith("-MediationData.json") } == true }

        // admonData.db: the historical client creates its tables at start and records today's DAU row
        unity.waitFor("DAU row in admonData.db") { AdmonMediation.historicalClient().getDauDaysLastNDays(0L, Long.MAX_VALUE / 2) == 1 }
        // and in the file that the next start opens, though a first start clears the history before writing it
        val driver = AndroidSqliteDriver(MainAppDatabase.Schema, unity.activity, "admonData.db")
        val rows = MainAppDatabase(driver).aggregatedGameDataQueries.getLatestNDaysData(0L, Long.MAX_VALUE / 2, "main").executeAsList()
        driver.close()
        assertEquals(1, rows.size)
    }
}
