/*
 * Implements the SQLDelight database for ad and game analytics. One driver is passed to the
 * transacter base and to five query objects, so they all run on the same driver. The nested Schema
 * either builds all five tables and two indexes at version 4, or upgrades an older database in
 * steps. migrate interleaves those steps with AfterVersion callbacks, so each callback sees the
 * database exactly at its version plus one.
 */
package `in`.mellavo.admon.admon

import analytics2.AdUnitDataQueries
import analytics2.AggregatedGameDataQueries
import analytics2.AggregatedImpressionDataQueries
import analytics2.ImpressionLevelQueries
import analytics2.SessionLevelQueries
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import `in`.mellavo.admon.MainAppDatabase

  /**
   * Transactions opened through the TransacterImpl base run on the same driver that backs the
   * query properties below.
   */
  internal class MainAppDatabaseImpl(
    driver: SqlDriver
  ) : TransacterImpl(driver), MainAppDatabase {
  public override val aggregatedAdUnitDataQueries: AdUnitDataQueries = AdUnitDataQueries(driver)

  public override val aggregatedGameDataQueries: AggregatedGameDataQueries =
      AggregatedGameDataQueries(driver)

  public override val aggregatedImpressionDataQueries: AggregatedImpressionDataQueries =
      AggregatedImpressionDataQueries(driver)

  public override val impressionLevelDataQueries: ImpressionLevelQueries =
      ImpressionLevelQueries(driver)

  public override val sessionLevelDataQueries: SessionLevelQueries =
      SessionLevelQueries(driver)

    /**
     * version, create and migrateInternal must agree: a database built by create at version 4 must
     * match one upgraded from version 1 through migrate.
     */
    public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    public override val version: Long
      get() = 4L

    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // The composite key allows only one row for each (adUnitName, midNightTimeStamp) pair, so a
      // second insert for the same pair conflicts.
      driver.execute(null, """
          |CREATE TABLE AdUnitData (
          |    adUnitName TEXT NOT NULL,
          |    midNightTimeStamp INTEGER NOT NULL,
          |    requestCount INTEGER NOT NULL,
          |    loadCount INTEGER NOT NULL,
          |    loadFailCount INTEGER NOT NULL,
          |    PRIMARY KEY (adUnitName, midNightTimeStamp)
          |)
          """.trimMargin(), 0, null)
      // Rows copied during the version-1 upgrade get the same puzzleType value as this column
      // default.
      driver.execute(null, """
          |CREATE TABLE AggregatedGameData (
          |    midNightTimeStamp INTEGER NOT NULL,
          |    puzzleType TEXT NOT NULL DEFAULT '',
          |    puzzleCount INTEGER NOT NULL,
          |    puzzleClearTime INTEGER NOT NULL,
          |    walletBalance INTEGER NOT NULL,
          |    PRIMARY KEY (midNightTimeStamp, puzzleType)
          |)
          """.trimMargin(), 0, null)
      driver.execute(null, """
          |CREATE TABLE AggregatedImpressionData (
          |    midNightTimeStamp INTEGER NOT NULL,
          |    adType INTEGER NOT NULL,
          |    gamePlacement INTEGER NOT NULL,
          |    mediationSource INTEGER NOT NULL,
          |    adUnitName TEXT NOT NULL,
          |    revenueSum REAL NOT NULL,
          |    countOfImpressions INTEGER NOT NULL,
          |    clicks INTEGER NOT NULL,
          |    PRIMARY KEY (midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName)
          |)
          """.trimMargin(), 0, null)
      // WITHOUT ROWID makes (timeStamp, adType) the storage key. timeStamp defaults to Unix
      // seconds, so two default-stamped inserts of the same adType within one second collide on
      // the key.
      driver.execute(null, """
          |CREATE TABLE ImpressionLevelData (
          |    adType INTEGER NOT NULL,
          |    gamePlacement INTEGER NOT NULL,
          |    mediationSource INTEGER NOT NULL,
          |    revenue REAL NOT NULL,
          |    timeStamp INTEGER NOT NULL DEFAULT (strftime('%s', 'now')),
          |    multiplier REAL NOT NULL DEFAULT 1.0,
          |    PRIMARY KEY(timeStamp, adType)
          |) WITHOUT ROWID
          """.trimMargin(), 0, null)
      driver.execute(null, """
          |CREATE TABLE SessionLevelData (
          |    appStartTime INTEGER NOT NULL,
          |    appPauseTime INTEGER NOT NULL DEFAULT 0,
          |    timeSpentOnAds INTEGER NOT NULL DEFAULT 0,
          |    softLaunch INTEGER NOT NULL DEFAULT 0,
          |    PRIMARY KEY (appStartTime, appPauseTime)
          |)
          """.trimMargin(), 0, null)
      driver.execute(null,
          "CREATE INDEX AggregatedImpressionData_midNightTimeStamp_idx ON AggregatedImpressionData (midNightTimeStamp DESC)",
          0, null)
      driver.execute(null, "CREATE INDEX ImpressionLevelData_timeStamp_idx ON ImpressionLevelData (timeStamp DESC)", 0, null)
      return QueryResult.Unit
    }

    // Applies the schema steps that lie between the two versions.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.Value<Unit> {
      // Version 1 to 2: SQLite's ALTER TABLE cannot change a primary key, so AggregatedGameData is
      // rebuilt under a temporary name with puzzleType added to the key. With old=1 and new=4 both
      // blocks run; with old=2 only the second block runs.
      if (oldVersion <= 1 && newVersion > 1) {
              driver.execute(null, """
              |CREATE TABLE AggregatedGameData_new (
              |    midNightTimeStamp INTEGER NOT NULL,
              |    puzzleType TEXT NOT NULL DEFAULT '',
              |    puzzleCount INTEGER NOT NULL,
              |    puzzleClearTime INTEGER NOT NULL,
              |    walletBalance INTEGER NOT NULL,
              |    PRIMARY KEY (midNightTimeStamp, puzzleType)
              |)
              """.trimMargin(), 0, null)
              driver.execute(null, """
              |INSERT INTO AggregatedGameData_new (midNightTimeStamp, puzzleType, puzzleCount, puzzleClearTime, walletBalance)
              |SELECT midNightTimeStamp, '', puzzleCount, puzzleClearTime, walletBalance FROM AggregatedGameData
              """.trimMargin(), 0, null)
              // The drop must come before the rename, because the name AggregatedGameData is still
              // taken until then.
              driver.execute(null, "DROP TABLE AggregatedGameData", 0, null)
              driver.execute(null, "ALTER TABLE AggregatedGameData_new RENAME TO AggregatedGameData", 0, null)
              // Existing impression rows get multiplier 1.0 from the default, which SQLite
              // requires when a NOT NULL column is added.
              driver.execute(null, "ALTER TABLE ImpressionLevelData ADD COLUMN multiplier REAL NOT NULL DEFAULT 1.0", 0, null)
      }
      // No step exists for version 2 to 3, so a version-2 or version-3 database only gains
      // SessionLevelData here.
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(null, """
            |CREATE TABLE SessionLevelData (
            |    appStartTime INTEGER NOT NULL,
            |    appPauseTime INTEGER NOT NULL DEFAULT 0,
            |    timeSpentOnAds INTEGER NOT NULL DEFAULT 0,
            |    softLaunch INTEGER NOT NULL DEFAULT 0,
            |    PRIMARY KEY (appStartTime, appPauseTime)
            |)
            """.trimMargin(), 0, null)
      }
      return QueryResult.Unit
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // Runs callbacks in version order, migrating up to each one before invoking it.
      var lastVersion = oldVersion
      // Example: old=1, new=4, one callback with afterVersion 2. It passes the filter because 2 is
      // in 1..3. migrateInternal(1,3) runs only the first block, the callback runs, lastVersion
      // becomes 3, and then the final call migrateInternal(3,4) adds SessionLevelData.
      callbacks
          .filter { it.afterVersion in oldVersion until newVersion }
          .sortedBy { it.afterVersion }
          .forEach { callback ->
            migrateInternal(driver, lastVersion, callback.afterVersion + 1)
            callback.block(driver)
            lastVersion = callback.afterVersion + 1
      }
      // With no callbacks this is the only call, from oldVersion to newVersion. Otherwise it
      // applies the steps after the last callback.
      if (lastVersion < newVersion) {
        migrateInternal(driver, lastVersion, newVersion)
      }
      return QueryResult.Unit
    }
  }
}
