/*
 * Reads and writes AggregatedGameData: each row holds puzzleCount, puzzleClearTime and
 * walletBalance for a midNightTimeStamp and a puzzleType. Row reads come in paired overloads,
 * where either SessionRowMapper adapts a five-argument mapper or a SessionRowFactory yields
 * AggregatedGameData. The two MAX lookups read a single column through ColumnMapper instead. Most
 * reads are inner Query classes that hold their parameters and listen on the AggregatedGameData
 * table. getMaxTimeStamp is built by the library's QueryKt.Query helper instead. Writes execute on
 * the driver, then call notifyQueries with the same identifier so listening queries can re-run.
 */
package analytics2;

import app.cash.sqldelight.Query;
import app.cash.sqldelight.QueryKt;
import app.cash.sqldelight.TransacterImpl;
import app.cash.sqldelight.db.QueryResult;
import app.cash.sqldelight.db.SqlCursor;
import app.cash.sqldelight.db.SqlDriver;

import app.dispatch2.BinderAction;

import app.analytics.InitActionHandler;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function5;



import org.jetbrains.annotations.NotNull;



public final class AggregatedGameDataQueries extends TransacterImpl {
  public AggregatedGameDataQueries(@NotNull SqlDriver driver) {
    super(driver);
  }

  /**
   * Returns at most limit rows; the SQL has no ORDER BY, so which rows those are is not fixed.
   */
  public final <T> @NotNull Query<T> get(long limit,
      @NotNull Function5<? super Long, ? super String, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
    return new AggregatedGameGetQuery<>(limit, new SessionRowMapper(mapper, 6));
  }

  public final @NotNull Query<AggregatedGameData> get(long limit) {
    return get(limit, new SessionRowFactory(6));
  }

  /**
   * Returns the largest midNightTimeStamp that differs from the argument. With stored stamps 100,
   * 200 and 300, argument 300 gives 200, but argument 200 gives 300, since the filter is != and
   * not <. The default overload maps the single column into GetLastDauDayTimeStamp via
   * InitActionHandler.
   */
  public final <T> @NotNull Query<T> getLastDauDayTimeStamp(long midNightTimeStamp,
      @NotNull Function1<? super Long, ? extends T> mapper) {
    return new AggregatedGameLastDauDayQuery<>(midNightTimeStamp, new ColumnMapper(1, mapper));
  }

  public final @NotNull Query<GetLastDauDayTimeStamp> getLastDauDayTimeStamp(long midNightTimeStamp) {
    return getLastDauDayTimeStamp(midNightTimeStamp, new InitActionHandler(19));
  }

  /**
   * The helper takes the identifier, the tables to listen on, file and label names, the SQL and a
   * one-column mapper. On an empty table MAX still returns one row whose value is NULL, so the
   * mapper can receive null instead of getting no row.
   */
  public final <T> @NotNull Query<T> getMaxTimeStamp(@NotNull Function1<? super Long, ? extends T> mapper) {
    return QueryKt.Query(767667277, new String[]{"AggregatedGameData"},
        getDriver(), "AggregatedGameData.sq", "getMaxTimeStamp", "SELECT MAX(midNightTimeStamp) FROM AggregatedGameData",
        new ColumnMapper(2, mapper));
  }

  public final @NotNull Query<MaxTimeStamp> getMaxTimeStamp() {
    return getMaxTimeStamp(new InitActionHandler(18));
  }

  /**
   * Both keys are matched with =, so this returns rows for exactly that stamp and puzzle type, not
   * a range starting at startTimeStamp.
   */
  public final <T> @NotNull Query<T> getData(long startTimeStamp,
      @NotNull String puzzleType,
      @NotNull Function5<? super Long, ? super String, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
    return new AggregatedGameGetDataQuery<>(startTimeStamp, puzzleType, new SessionRowMapper(mapper, 8));
  }

  public final @NotNull Query<AggregatedGameData> getData(long startTimeStamp, @NotNull String puzzleType) {
    return getData(startTimeStamp, puzzleType, new SessionRowFactory(5));
  }

  /**
   * Inclusive lower bound only, newest first: with rows at 100, 200 and 300 and a start of 200,
   * the result is 300, then 200.
   */
  public final <T> @NotNull Query<T> getRecentData(long startTimeStamp,
      @NotNull Function5<? super Long, ? super String, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
    return new AggregatedGameRecentDataQuery<>(startTimeStamp, new SessionRowMapper(mapper, 5));
  }

  public final @NotNull Query<AggregatedGameData> getRecentData(long startTimeStamp) {
    return getRecentData(startTimeStamp, new SessionRowFactory(8));
  }

  /**
   * Filters on an inclusive stamp range plus puzzle type. The type matches as a substring through
   * LIKE '%' || ? || '%', and % or _ inside it act as wildcards. Passing the string "-1" makes the
   * second condition true, so every type matches.
   */
  public final <T> @NotNull Query<T> getLatestNDaysData(long startTimeStamp,
      long endTimeStamp, @NotNull String puzzleType,
      @NotNull Function5<? super Long, ? super String, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
    return new AggregatedGameLatestNDaysQuery<>(startTimeStamp, endTimeStamp, puzzleType, new SessionRowMapper(mapper, 7));
  }

  public final @NotNull Query<AggregatedGameData> getLatestNDaysData(long startTimeStamp,
      long endTimeStamp, @NotNull String puzzleType) {
    return getLatestNDaysData(startTimeStamp, endTimeStamp, puzzleType, new SessionRowFactory(7));
  }

  /**
   * Uses a strict less-than, so a row stamped exactly midNightTimeStamp survives: with 200, only
   * 199 and earlier go.
   */
  public final void deletePreviousData(long midNightTimeStamp) {
    getDriver().execute(968679559, """
    DELETE FROM AggregatedGameData
    WHERE midNightTimeStamp < ?""", 1, new LongParamBinder(midNightTimeStamp, 3));
    notifyQueries(968679559, new InitActionHandler(16));
  }

  /**
   * Columns are listed explicitly, so this argument order, not the table's declaration order,
   * decides which value lands in which column.
   */
  public final void insert(long midNightTimeStamp, @NotNull String puzzleType, long puzzleCount,
      long puzzleClearTime, long walletBalance) {
    getDriver().execute(76023604, """
    INSERT INTO AggregatedGameData (midNightTimeStamp, puzzleType, puzzleCount, puzzleClearTime, walletBalance)
    VALUES (?, ?, ?, ?, ?)""", 5, new SessionParamBinder(midNightTimeStamp, puzzleType, puzzleCount, puzzleClearTime, walletBalance));
    notifyQueries(76023604, new InitActionHandler(17));
  }

  /**
   * Adds all three deltas, walletBalance included, to the existing values. A row with puzzleCount
   * 3 and a delta of 1 ends at 4. If no row matches this midNightTimeStamp and puzzleType, nothing
   * is written, so insert has to come first. The key values follow the deltas, matching the
   * placeholder order.
   */
  public final void incrementData(long puzzleCount, long puzzleClearTime, long walletBalance,
      long midNightTimeStamp, @NotNull String puzzleType) {
    getDriver().execute(-263558434, """
    UPDATE AggregatedGameData
    SET puzzleCount = puzzleCount + ?, puzzleClearTime = puzzleClearTime + ?, walletBalance = walletBalance + ?
    WHERE midNightTimeStamp = ? AND puzzleType = ?""", 5, new SessionParamBinder(puzzleCount, puzzleClearTime, walletBalance, midNightTimeStamp, puzzleType));
    notifyQueries(-263558434, new InitActionHandler(15));
  }

  /**
   * Keeps the limit; every execute re-reads the table with this same value.
   */
  public final class AggregatedGameGetQuery<T> extends Query<T> {
    public final long value;

    public AggregatedGameGetQuery(@NotNull long value,
        Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.value = value;
    }

    @Override
    public <R> @NotNull QueryResult<R> execute(
        @NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      return AggregatedGameDataQueries.this.getDriver()
          .executeQuery(-1509026629, "SELECT * FROM AggregatedGameData\nLIMIT ?", mapper, 1,
              new BinderAction(this, 15));
    }

    public final long getValue() {
      return value;
    }

    @Override
    public @NotNull String toString() {
      return "AggregatedGameData.sq:get";
    }

    @Override
    public void addListener(@NotNull Listener listener) {
      AggregatedGameDataQueries.this.getDriver().addListener(new String[]{"AggregatedGameData"}, listener);
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
      AggregatedGameDataQueries.this.getDriver().removeListener(new String[]{"AggregatedGameData"}, listener);
    }
  }

  /**
   * Keeps the stamp that the MAX lookup skips.
   */
  public final class AggregatedGameLastDauDayQuery<T> extends Query<T> {
    public final long midNightTimeStamp;

    public AggregatedGameLastDauDayQuery(@NotNull long midNightTimeStamp,
        Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.midNightTimeStamp = midNightTimeStamp;
    }

    @Override
    public <R> @NotNull QueryResult<R> execute(
        @NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      // MAX yields a single row, which can hold NULL when no other stamp exists.
      return AggregatedGameDataQueries.this.getDriver()
          .executeQuery(36047425,
              "SELECT MAX(midNightTimeStamp) FROM AggregatedGameData\nWHERE midNightTimeStamp != ?", mapper, 1,
              new BinderAction(this, 13));
    }

    public final long getMidNightTimeStamp() {
      return midNightTimeStamp;
    }

    @Override
    public @NotNull String toString() {
      return "AggregatedGameData.sq:getLastDauDayTimeStamp";
    }

    @Override
    public void addListener(@NotNull Listener listener) {
      AggregatedGameDataQueries.this.getDriver().addListener(new String[]{"AggregatedGameData"}, listener);
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
      AggregatedGameDataQueries.this.getDriver().removeListener(new String[]{"AggregatedGameData"}, listener);
    }
  }

  /**
   * Keeps the inclusive lower bound used for the newest-first read.
   */
  public final class AggregatedGameRecentDataQuery<T> extends Query<T> {
    public final long midNightTimeStamp;

    public AggregatedGameRecentDataQuery(@NotNull long midNightTimeStamp,
        Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.midNightTimeStamp = midNightTimeStamp;
    }

    @Override
    public <R> @NotNull QueryResult<R> execute(
        @NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      return AggregatedGameDataQueries.this.getDriver()
          .executeQuery(423331776,
              "SELECT * FROM AggregatedGameData\nWHERE midNightTimeStamp >= ?\nORDER BY midNightTimeStamp DESC",
              mapper, 1, new BinderAction(this, 16));
    }

    public final long getMidNightTimeStamp() {
      return midNightTimeStamp;
    }

    @Override
    public @NotNull String toString() {
      return "AggregatedGameData.sq:getRecentData";
    }

    @Override
    public void addListener(@NotNull Listener listener) {
      AggregatedGameDataQueries.this.getDriver().addListener(new String[]{"AggregatedGameData"}, listener);
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
      AggregatedGameDataQueries.this.getDriver().removeListener(new String[]{"AggregatedGameData"}, listener);
    }
  }

  /**
   * startTimeStamp is matched exactly and is returned by getMidNightTimeStamp after the column it
   * is compared with.
   */
  public final class AggregatedGameGetDataQuery<T> extends Query<T> {
    public final long startTimeStamp;

    public final String puzzleType;

    public AggregatedGameGetDataQuery(@NotNull long startTimeStamp, @NotNull String puzzleType,
        Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.startTimeStamp = startTimeStamp;
      this.puzzleType = puzzleType;
    }

    @Override
    public <R> @NotNull QueryResult<R> execute(
        @NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      return AggregatedGameDataQueries.this.getDriver()
          .executeQuery(323986181,
              "SELECT * FROM AggregatedGameData\nWHERE midNightTimeStamp = ? AND puzzleType = ?", mapper, 2,
              new BinderAction(this, 12));
    }

    public final long getMidNightTimeStamp() {
      return startTimeStamp;
    }

    public final @NotNull String getPuzzleType() {
      return puzzleType;
    }

    @Override
    public @NotNull String toString() {
      return "AggregatedGameData.sq:getData";
    }

    @Override
    public void addListener(@NotNull Listener listener) {
      AggregatedGameDataQueries.this.getDriver().addListener(new String[]{"AggregatedGameData"}, listener);
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
      AggregatedGameDataQueries.this.getDriver().removeListener(new String[]{"AggregatedGameData"}, listener);
    }
  }

  /**
   * startTimeStamp and endTimeStamp are the inclusive bounds, returned by getMidNightTimeStamp and
   * getMidNightTimeStamp_ respectively.
   */
  public final class AggregatedGameLatestNDaysQuery<T> extends Query<T> {
    public final long startTimeStamp;

    public final long endTimeStamp;

    public final String puzzleType;

    public AggregatedGameLatestNDaysQuery(long startTimeStamp, @NotNull long endTimeStamp,
        @NotNull String puzzleType, Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.startTimeStamp = startTimeStamp;
      this.endTimeStamp = endTimeStamp;
      this.puzzleType = puzzleType;
    }

    @Override
    public <R> @NotNull QueryResult<R> execute(
        @NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      // The count of 4 must match the four ? marks: two bounds, then puzzleType at both of the
      // last two positions.
      return AggregatedGameDataQueries.this.getDriver()
          .executeQuery(2123347245,
              "SELECT * FROM AggregatedGameData\nWHERE midNightTimeStamp >= ?\n      AND midNightTimeStamp <= ?\n      AND (puzzleType LIKE '%' || ? || '%' OR ? = '-1')",
              mapper, 4, new BinderAction(this, 14));
    }

    public final long getMidNightTimeStamp() {
      return startTimeStamp;
    }

    public final long getMidNightTimeStamp_() {
      return endTimeStamp;
    }

    public final @NotNull String getPuzzleType() {
      return puzzleType;
    }

    @Override
    public @NotNull String toString() {
      return "AggregatedGameData.sq:getLatestNDaysData";
    }

    /**
     * Listens on AggregatedGameData, the table every query here reads, so a notification for it
     * refreshes this query.
     */
    @Override
    public void addListener(@NotNull Listener listener) {
      AggregatedGameDataQueries.this.getDriver().addListener(new String[]{"AggregatedGameData"}, listener);
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
      AggregatedGameDataQueries.this.getDriver().removeListener(new String[]{"AggregatedGameData"}, listener);
    }
  }
}
