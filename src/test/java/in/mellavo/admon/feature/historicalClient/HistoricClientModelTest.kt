/*
 * Each test gets a fresh HistoricClientModel built in openStore on the SQLDelight database file
 * and the `admon` shared preferences, and closeStore closes its driver afterwards. Three tests
 * call the model's suspend functions directly inside runBlocking and check what it returns for
 * impressions, clicks, puzzle clears and wallet balance. The last test starts the whole mediation
 * through UnityStart and reads today's per-unit request and load counts from the running
 * instance's historical client instead of the test's own model.
 */
package `in`.mellavo.admon.feature.historicalClient

import android.app.Application
import android.content.Context
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.MainAppDatabase
import `in`.mellavo.admon.unity.UnityStart
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import storage.SharedPreferencesStorage

/** On-device ad and puzzle history in admonData.db and the `admon` preferences. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HistoricClientModelTest {
    /**
     * Kept as a field so that closeStore can close the same driver the model's database was built
     * on.
     */
    private lateinit var driver: AndroidSqliteDriver
    private lateinit var model: HistoricClientModel

    @Before
    fun openStore() {
        val context: Context = RuntimeEnvironment.getApplication()
        // Passing the schema lets the driver create the tables when the database file is new.
        driver = AndroidSqliteDriver(MainAppDatabase.Schema, context, "admonData.db")
        val database = MainAppDatabase(driver)
        val settings = SharedPreferencesStorage(context.getSharedPreferences("admon", Context.MODE_PRIVATE))
        model = HistoricClientModel(database, settings)
    }

    @After
    fun closeStore() {
        driver.close()
    }

    @Test
    fun impressionsAndClicksAreKeptPerImpressionAndPerDay() = runBlocking {
        // Every row below is stamped from this one timestamp, so all of them land on the same
        // local day.
        val now = MediationUtil.getCurrentTimestamp()
        val first = ImpressionData(1, 1, 1, 0.02, now, 0, "it_unit")
        model.updateForAdImpression(first)
        // The second impression is one second later than the first and worth 0.03, so a
        // newest-first list reads 0.03 before 0.02.
        model.updateForAdImpression(ImpressionData(1, 1, 1, 0.03, now + 1, 0, "it_unit"))
        // After this single aggregate call, the test expects the day to show 2 impressions, 1
        // click and revenue 0.02 + 0.03 = 0.05.
        model.updateAggregatedValuesForImpression(first, 0.0, 0, 1)

        // Newest first, and a rewarded query sees none of the interstitial rows.
        assertEquals(listOf(0.03, 0.02), model.getRevenueLatestNImps(1, -1, -1, 10))
        assertEquals(emptyList<Double>(), model.getRevenueLatestNImps(3, -1, -1, 10))

        // The same midnight is passed as both start and end, so the query covers exactly today.
        val today = MediationUtil.getLocalMidnightTimestamp(now)
        val day = model.getAggregatedDataLastNDays(1, -1, -1, today, today)
        assertEquals("2", day["imps"])
        assertEquals("1", day["clicks"])
        // The day map holds strings, so the sum is parsed, and the 1e-9 tolerance absorbs the
        // inexact double sum of 0.02 and 0.03.
        assertEquals(0.05, day["revenue_sum"]!!.toDouble(), 1e-9)
    }

    @Test
    fun puzzleClearsCountUntilTheLastInterstitial() = runBlocking {
        // -1 until an interstitial has been seen after a clear.
        model.upsertPuzzleClearData(PuzzleClearData("main", 30, false))
        assertEquals(-1, model.getNumPuzzlesClearedTillLastIT(listOf("main")))

        // Clears are counted from this point, so the earlier main clear at 30 no longer counts.
        model.updateInterstitialSeenOnPuzzleClear()
        model.upsertPuzzleClearData(PuzzleClearData("daily", 10, false))
        model.upsertPuzzleClearData(PuzzleClearData("main", 40, false))
        // Only the main clear at 40 comes after the interstitial, giving 1, while adding "daily"
        // also counts its clear, giving 2.
        assertEquals(1, model.getNumPuzzlesClearedTillLastIT(listOf("main")))
        assertEquals(2, model.getNumPuzzlesClearedTillLastIT(listOf("main", "daily")))

        val today = MediationUtil.getLocalMidnightTimestamp()
        // The day totals ignore the interstitial mark: two main clears today, with 30 + 40 = 70 in
        // the second field.
        assertEquals(Pair(2L, 70L), model.getPuzzleClearDetailsLastNDays(today, today, "main"))
    }

    @Test
    fun aPuzzleClearKeepsTheDaysWalletBalance() = runBlocking {
        val today = MediationUtil.getLocalMidnightTimestamp()
        // The test expects the average to stay at 500 after the puzzle clear below.
        model.upsertUserWalletBalance(500, today)
        model.upsertPuzzleClearData(PuzzleClearData("main", 30, false))
        assertEquals(500.0, model.getAvgWalletBalanceLastNDays(today, today), 1e-9)
    }

    @Test
    fun requestsAndLoadsOfAUnitAddUpOverTheDay() {
        // the interstitial is requested and loaded at the start, and again after its show
        val unity = UnityStart()
        unity.waitFor("interstitial available") { unity.toUnity.any { it.startsWith("M.onAdAvailabilityChanged(true,") } }
        assertTrue(unity.bridge.showInterstitial())
        // The counts are read through the running singleton's own database, because the mediation
        // writes there rather than into this test's model.
        val store = AdmonMediation.historicalClient().historicClientModel!!.database.aggregatedAdUnitDataQueries
        // The query runs again on each poll and gives null until today's INTERSTITIAL row exists.
        fun today() = store.getData("INTERSTITIAL", MediationUtil.getLocalMidnightTimestamp()).executeAsOneOrNull()
        unity.waitFor("2 requests and 2 loads in today's INTERSTITIAL row") {
            today()?.let { it.requestCount == 2L && it.loadCount == 2L } == true
        }
    }
}
