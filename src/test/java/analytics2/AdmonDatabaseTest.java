/*
 * Robolectric tests that open the SQLDelight schema on an Android driver and exercise the
 * impression, aggregated, session and ad-unit query groups through their generated query objects.
 * Each test writes a few rows with small round numbers and checks counts, sums and averages that
 * can be worked by hand. The @Before method builds the driver and the database on it, and the
 * @After method closes the driver.
 */
package analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.cash.sqldelight.driver.android.AndroidSqliteDriver;

import in.mellavo.admon.MainAppDatabase;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ad layer's database as DataBaseHelper opens it: MainAppDatabase on admonData.db. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdmonDatabaseTest {
    private AndroidSqliteDriver driver;
    private MainAppDatabase database;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        // The schema is passed in so the driver creates the tables when the file is first opened;
        // the database object is then built on that driver.
        driver = new AndroidSqliteDriver(MainAppDatabase.Companion.getSchema(), context, "admonData.db");
        database = MainAppDatabase.Companion.invoke(driver);
    }

    @After
    public void close() {
        driver.close();
    }

    @Test
    public void impressionsAreStoredCountedAndTrimmed() {
        ImpressionLevelQueries impressions = database.getImpressionLevelDataQueries();
        // Arguments are three key values, the revenue, the timestamp and a per-row multiplier, as
        // the later reads show: the row at 200 reads back revenue 1.5.
        impressions.insert(1, 2, 3, 0.5, 100, 1.0);
        impressions.insert(1, 2, 3, 1.5, 200, 2.0);
        impressions.insert(4, 2, 3, 9.0, 300, 1.0);

        // The first two rows carry keys 1, 2, 3; the third differs in its first key, so it counts
        // only once wildcards are used.
        assertEquals(Long.valueOf(2), impressions.getRecordCount(1, 2, 3).executeAsOne());
        // -1 matches any value of that key.
        assertEquals(Long.valueOf(3), impressions.getRecordCount(-1, 2, -1).executeAsOne());
        // Only the row at timestamp 200 has first key 1 and a time after 150; the row at 300 has
        // first key 4.
        assertEquals(Long.valueOf(1), impressions.getImpsCountSinceTimeStamp(1, -1, -1, 150).executeAsOne());
        ImpressionLevelData row = impressions.getImpression(1, 2, 3, 200).executeAsOne();
        assertEquals(1.5, row.getRevenue(), 0.0);

        // Too few impressions give 0; enough give the average, scaled by the multiplier when asked.
        assertEquals(0.0, impressions.getParameterizedAverageRevenue(1, 2, 3, 10, 3, 0).executeAsOne(), 0.0);
        // Plain average is (0.5 + 1.5) / 2 = 1.0. With the last argument set, each revenue is
        // weighted by its multiplier: (0.5 × 1.0 + 1.5 × 2.0) / 2 = 1.75. The fifth argument acts
        // as the minimum row count, which is why 3 gave 0 with only two rows.
        assertEquals(1.0, impressions.getParameterizedAverageRevenue(1, 2, 3, 10, 2, 0).executeAsOne(), 1e-9);
        assertEquals(1.75, impressions.getParameterizedAverageRevenue(1, 2, 3, 10, 2, 1).executeAsOne(), 1e-9);

        // The limit check drops the oldest row of that combination only.
        impressions.checkImpressionLimit(1, 2, 3);
        // get lists rows newest first: the row at 300 with other keys is untouched, and the 1, 2,
        // 3 row at 100 is the one removed.
        List<ImpressionLevelData> left = impressions.get(10).executeAsList();
        assertEquals(2, left.size());
        assertEquals(300L, left.get(0).getTimeStamp());
        assertEquals(200L, left.get(1).getTimeStamp());
    }

    @Test
    public void aggregatesIncrementOnlyExistingRowsAndSumLifetime() {
        AggregatedImpressionDataQueries aggregated = database.getAggregatedImpressionDataQueries();
        // No row exists yet for day 1000 and these keys, so the increment creates nothing; insert
        // has to come first.
        aggregated.incrementData(5.0, 1, 0, 1000, 1, 2, 3, "unit");
        assertNull(aggregated.getData(1000, 1, 2, 3, "unit").executeAsOneOrNull());

        aggregated.insert(1.0, 1, 0, 1000, 1, 2, 3, "unit");
        // The increment adds to the stored values: revenue 1.0 + 2.0 = 3.0 and impressions 1 + 1 =
        // 2.
        aggregated.incrementData(2.0, 1, 1, 1000, 1, 2, 3, "unit");
        AggregatedImpressionData day = aggregated.getData(1000, 1, 2, 3, "unit").executeAsOne();
        assertEquals(3.0, day.getRevenueSum(), 1e-9);
        assertEquals(2L, day.getCountOfImpressions());

        aggregated.insertLifetime(1.0, 1, 0, 1, 2, 3);
        aggregated.insertLifetime(2.0, 3, 1, 4, 2, 3);
        aggregated.updateLifetime(0.5, 1, 0, 1, 2, 3);
        // updateLifetime adds to the row it matches rather than replacing it, and first key -1
        // sums both lifetime rows: revenue 1.0 + 0.5 + 2.0 = 3.5, impressions 1 + 1 + 3 = 5.
        GetLifetime all = aggregated.getLifetime(-1, 2, 3).executeAsOne();
        assertEquals(3.5, all.getRevenueSum(), 1e-9);
        assertEquals(Long.valueOf(5), all.getCountOfImpressions());
        // Lifetime rows are not day rows.
        assertEquals(1, aggregated.getLatestNDaysData(-1, -1, -1, 0, 2000).executeAsList().size());
    }

    @Test
    public void sessionsCountDistinctFinishedDays() {
        SessionLevelQueries sessions = database.getSessionLevelDataQueries();
        // Times are in seconds, with 86400 to a day. The rows fall on days 1 and 2, and the row
        // from 172799 to 172900 adds no new day either way. The count of 2 therefore holds only
        // because the day-3 row, whose end is 0, is left out.
        sessions.insert(86400, 86500, 0, 0);
        sessions.insert(172799, 172900, 0, 0);
        sessions.insert(172800, 173000, 0, 0);
        sessions.insert(259200, 0, 0, 0);
        assertEquals(Long.valueOf(2), sessions.getDistinctDayCountInRange(0, 400000).executeAsOne());
        // Finished durations are 100, 101 and 200, and the single row returned carries the
        // longest, 200.
        MaxSessionDurationPerDay longest = sessions.getMaxSessionDurationPerDay(0, 400000, 1).executeAsOne();
        assertEquals(Long.valueOf(200), longest.getMaxDuration());

        AdUnitDataQueries adUnits = database.getAggregatedAdUnitDataQueries();
        adUnits.insert("unit", 1000, 1, 1, 0);
        // The counters are added to the stored row for that unit and day, so the request count
        // goes from 1 to 2.
        adUnits.incrementData(1, 0, 1, "unit", 1000);
        AdUnitData unit = adUnits.getData("unit", 1000).executeAsOne();
        assertEquals(2L, unit.getRequestCount());
        assertEquals(1L, unit.getLoadFailCount());
        // Rows are keyed by day as well as unit, so day 999 finds nothing.
        assertTrue(adUnits.getData("unit", 999).executeAsList().isEmpty());
    }
}
