/*
 * Reads and writes the AdUnitData table through one SQLDelight driver; each row holds
 * requestCount, loadCount and loadFailCount for an adUnitName and a midNightTimeStamp. Each read
 * comes in two overloads: one wraps a caller's five-argument mapper in SessionRowMapper, and the
 * other hands in a SessionRowFactory so rows come back as AdUnitData. Reads return lazy Query
 * objects from the inner classes. These keep the bound parameters, run their SQL only when
 * executed, and register listeners on the AdUnitData table. Writes run directly on the driver,
 * then call notifyQueries with the same statement identifier so that listening queries are told
 * the data changed.
 */
package analytics2;

import app.cash.sqldelight.Query;
import app.cash.sqldelight.TransacterImpl;
import app.cash.sqldelight.db.QueryResult;
import app.cash.sqldelight.db.SqlCursor;
import app.cash.sqldelight.db.SqlDriver;

import app.dispatch2.BinderAction;

import app.analytics.InitActionHandler;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function5;

import org.jetbrains.annotations.NotNull;



/**
 * The inherited notifyQueries is what each write uses to signal listeners. The inherited
 * transaction support lets several of these writes run as one unit.
 */
public final class AdUnitDataQueries extends TransacterImpl {
  public AdUnitDataQueries(@NotNull SqlDriver driver) {
    super(driver);
  }

  /**
   * Nothing touches the database here: the mapper is adapted into the cursor function Query
   * expects, and the SQL runs only when the returned query is executed.
   */
  public final <T> @NotNull Query<T> get(long limit,
      @NotNull Function5<? super String, ? super Long, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
    return new AdUnitGetQuery<>(limit, new SessionRowMapper(mapper, 2));
  }

  /**
   * Delegates to the mapper form with a SessionRowFactory, so the element type becomes AdUnitData
   * instead of a caller-chosen T; the other default overloads below work the same way.
   */
  public final @NotNull Query<AdUnitData> get(long limit) {
    return get(limit, new SessionRowFactory(4));
  }

  /**
   * Matches on exact adUnitName with no date bound, so every stored day for that unit is returned.
   */
  public final <T> @NotNull Query<T> selectByAdUnit(@NotNull String adUnitName,
      @NotNull Function5<? super String, ? super Long, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
    return new AdUnitSelectByAdUnitQuery<>(adUnitName, new SessionRowMapper(mapper, 4));
  }

  public final @NotNull Query<AdUnitData> selectByAdUnit(@NotNull String adUnitName) {
    return selectByAdUnit(adUnitName, new SessionRowFactory(0));
  }

  /**
   * Both bounds are inclusive in the SQL. With start 100 and end 300, rows stamped 100, 200 and
   * 300 match, while 99 and 301 do not. A start greater than the end yields no rows.
   */
  public final <T> @NotNull Query<T> selectByDateRange(long startTimeStamp,
      long endTimeStamp,
      @NotNull Function5<? super String, ? super Long, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
    return new AdUnitSelectByDateRangeQuery<>(startTimeStamp, endTimeStamp, new SessionRowMapper(mapper, 3));
  }

  public final @NotNull Query<AdUnitData> selectByDateRange(long startTimeStamp,
      long endTimeStamp) {
    return selectByDateRange(startTimeStamp, endTimeStamp, new SessionRowFactory(2));
  }

  /**
   * startTimeStamp is compared with = against midNightTimeStamp, not used as a lower bound, so
   * only rows of that unit with exactly this stamp come back.
   */
  public final <T> @NotNull Query<T> getData(@NotNull String adUnitName,
      long startTimeStamp,
      @NotNull Function5<? super String, ? super Long, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
    return new AdUnitGetDataQuery<>(adUnitName, startTimeStamp, new SessionRowMapper(mapper, 1));
  }

  public final @NotNull Query<AdUnitData> getData(@NotNull String adUnitName,
      long startTimeStamp) {
    return getData(adUnitName, startTimeStamp, new SessionRowFactory(1));
  }

  /**
   * Uses the same SQL text as getData but a different statement identifier, so the driver treats
   * the two as separate statements even though they return the same rows.
   */
  public final <T> @NotNull Query<T> selectByAdUnitAndDay(
      @NotNull String adUnitName, long startTimeStamp,
      @NotNull Function5<? super String, ? super Long, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
    return new AdUnitSelectByAdUnitAndDayQuery<>(adUnitName, startTimeStamp, new SessionRowMapper(mapper, 0));
  }

  public final @NotNull Query<AdUnitData> selectByAdUnitAndDay(@NotNull String adUnitName,
      long startTimeStamp) {
    return selectByAdUnitAndDay(adUnitName, startTimeStamp, new SessionRowFactory(3));
  }

  /**
   * Uses a strict less-than. With 200, rows stamped 100 and 199 are removed and the row stamped
   * 200 stays. The identifier given to execute is reused in notifyQueries, which links the
   * notification to this statement.
   */
  public final void deletePreviousData(long midNightTimeStamp) {
    getDriver().execute(-961596324, """
    DELETE FROM AdUnitData
    WHERE midNightTimeStamp < ?""", 1, new LongParamBinder(midNightTimeStamp, 2));
    notifyQueries(-961596324, new InitActionHandler(14));
  }

  /**
   * The INSERT names no columns, so the five values must follow the table's declared column order.
   * The arguments are handed to the binder in placeholder order.
   */
  public final void insert(@NotNull String adUnitName, long midNightTimeStamp, long requestCount,
      long loadCount, long loadFailCount) {
    getDriver().execute(2015474313, """
    INSERT INTO AdUnitData
    VALUES (?, ?, ?, ?, ?)""", 5, new SessionParamBinder(adUnitName, midNightTimeStamp, requestCount, loadCount, loadFailCount));
    notifyQueries(2015474313, new InitActionHandler(13));
  }

  /**
   * Adds the deltas to the stored counters instead of replacing them: requestCount 5 plus a delta
   * of 2 ends at 7. If no row has this adUnitName and midNightTimeStamp, the UPDATE changes
   * nothing and creates no row, so insert must run first for that key. The argument order matches
   * the placeholders: three deltas, then the two key values.
   */
  public final void incrementData(long requestCount, long loadCount, long loadFailCount,
      @NotNull String adUnitName, long midNightTimeStamp) {
    getDriver().execute(-716290583, """
    UPDATE AdUnitData
    SET\s
        requestCount = requestCount + ?,
        loadCount = loadCount + ?,
        loadFailCount = loadFailCount + ?
    WHERE adUnitName = ?
    AND midNightTimeStamp = ?""", 5, new SessionParamBinder(requestCount, loadCount, loadFailCount, adUnitName, midNightTimeStamp));
    notifyQueries(-716290583, new InitActionHandler(12));
  }

  /**
   * Keeps the LIMIT captured at construction; because the SQL has no ORDER BY, which rows fill the
   * limit is left to the database.
   */
  public final class AdUnitGetQuery<T> extends Query<T> {
    public final long value;

    public AdUnitGetQuery(@NotNull long value, Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.value = value;
    }

    @Override
    public <R> @NotNull QueryResult<R> execute(
        @NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      // The count passed after the mapper must equal the number of ? marks in the SQL text, here
      // one.
      return AdUnitDataQueries.this.getDriver()
          .executeQuery(-2039795322, "SELECT * FROM AdUnitData\nLIMIT ?", mapper, 1,
              new BinderAction(this, 8));
    }

    public final long getValue() {
      return value;
    }

    @Override
    public @NotNull String toString() {
      return "AggregatedAdUnitData.sq:get";
    }

    /**
     * Registers on the AdUnitData table, so a notification for that table marks this query's
     * results out of date. The same listener must be passed to removeListener to stop it.
     */
    @Override
    public void addListener(@NotNull Listener listener) {
      AdUnitDataQueries.this.getDriver().addListener(new String[]{"AdUnitData"}, listener);
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
      AdUnitDataQueries.this.getDriver().removeListener(new String[]{"AdUnitData"}, listener);
    }
  }

  /**
   * adUnitName is fixed at construction, so a different unit needs a new query object.
   */
  public final class AdUnitSelectByAdUnitQuery<T> extends Query<T> {
    public final String adUnitName;

    public AdUnitSelectByAdUnitQuery(@NotNull String adUnitName,
        Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.adUnitName = adUnitName;
    }

    @Override
    public <R> @NotNull QueryResult<R> execute(
        @NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      return AdUnitDataQueries.this.getDriver()
          .executeQuery(-599218070, "SELECT *\nFROM AdUnitData\nWHERE adUnitName = ?", mapper, 1,
              new BinderAction(this, 10));
    }

    public final @NotNull String getAdUnitName() {
      return adUnitName;
    }

    @Override
    public @NotNull String toString() {
      return "AggregatedAdUnitData.sq:selectByAdUnit";
    }

    @Override
    public void addListener(@NotNull Listener listener) {
      AdUnitDataQueries.this.getDriver().addListener(new String[]{"AdUnitData"}, listener);
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
      AdUnitDataQueries.this.getDriver().removeListener(new String[]{"AdUnitData"}, listener);
    }
  }

  /**
   * midNightTimeStamp is the inclusive lower bound and midNightTimeStamp_ the inclusive upper
   * bound, exposed through the matching getters.
   */
  public final class AdUnitSelectByDateRangeQuery<T> extends Query<T> {
    public final long midNightTimeStamp;

    public final long midNightTimeStamp_;

    public AdUnitSelectByDateRangeQuery(long midNightTimeStamp, @NotNull long midNightTimeStamp_,
        Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.midNightTimeStamp = midNightTimeStamp;
      this.midNightTimeStamp_ = midNightTimeStamp_;
    }

    @Override
    public <R> @NotNull QueryResult<R> execute(
        @NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      // Two placeholders, lower bound first, so the count is 2.
      return AdUnitDataQueries.this.getDriver()
          .executeQuery(-2018851028,
              "SELECT *\nFROM AdUnitData\nWHERE midNightTimeStamp >= ?\nAND midNightTimeStamp <= ?", mapper, 2,
              new BinderAction(this, 11));
    }

    public final long getMidNightTimeStamp() {
      return midNightTimeStamp;
    }

    public final long getMidNightTimeStamp_() {
      return midNightTimeStamp_;
    }

    @Override
    public @NotNull String toString() {
      return "AggregatedAdUnitData.sq:selectByDateRange";
    }

    @Override
    public void addListener(@NotNull Listener listener) {
      AdUnitDataQueries.this.getDriver().addListener(new String[]{"AdUnitData"}, listener);
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
      AdUnitDataQueries.this.getDriver().removeListener(new String[]{"AdUnitData"}, listener);
    }
  }

  /**
   * value_ is the exact stamp to match and is exposed through getMidNightTimeStamp, named after
   * the column it is compared with.
   */
  public final class AdUnitGetDataQuery<T> extends Query<T> {
    public final String adUnitName;

    public final long value_;

    public AdUnitGetDataQuery(String adUnitName, @NotNull long value_,
        Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.adUnitName = adUnitName;
      this.value_ = value_;
    }

    @Override
    public <R> @NotNull QueryResult<R> execute(
        @NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      return AdUnitDataQueries.this.getDriver()
          .executeQuery(317416016,
              "SELECT *\nFROM AdUnitData\nWHERE adUnitName = ?\nAND midNightTimeStamp = ?", mapper, 2,
              new BinderAction(this, 7));
    }

    public final @NotNull String getAdUnitName() {
      return adUnitName;
    }

    public final long getMidNightTimeStamp() {
      return value_;
    }

    @Override
    public @NotNull String toString() {
      return "AggregatedAdUnitData.sq:getData";
    }

    @Override
    public void addListener(@NotNull Listener listener) {
      AdUnitDataQueries.this.getDriver().addListener(new String[]{"AdUnitData"}, listener);
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
      AdUnitDataQueries.this.getDriver().removeListener(new String[]{"AdUnitData"}, listener);
    }
  }

  /**
   * Holds the same pair of key values as AdUnitGetDataQuery; only its identifier and label differ.
   */
  public final class AdUnitSelectByAdUnitAndDayQuery<T> extends Query<T> {
    public final String adUnitName;

    public final long value_;

    public AdUnitSelectByAdUnitAndDayQuery(String adUnitName, @NotNull long value_,
        Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      this.adUnitName = adUnitName;
      this.value_ = value_;
    }

    @Override
    public <R> @NotNull QueryResult<R> execute(
        @NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      return AdUnitDataQueries.this.getDriver()
          .executeQuery(-106509489,
              "SELECT *\nFROM AdUnitData\nWHERE adUnitName = ?\nAND midNightTimeStamp = ?", mapper, 2,
              new BinderAction(this, 9));
    }

    public final @NotNull String getAdUnitName() {
      return adUnitName;
    }

    public final long getMidNightTimeStamp() {
      return value_;
    }

    @Override
    public @NotNull String toString() {
      return "AggregatedAdUnitData.sq:selectByAdUnitAndDay";
    }

    @Override
    public void addListener(@NotNull Listener listener) {
      AdUnitDataQueries.this.getDriver().addListener(new String[]{"AdUnitData"}, listener);
    }

    @Override
    public void removeListener(@NotNull Listener listener) {
      AdUnitDataQueries.this.getDriver().removeListener(new String[]{"AdUnitData"}, listener);
    }
  }
}
