/*
 * Runs SQL over the AggregatedImpressionData table through a SQLDelight driver. Each write method
 * runs a statement with placeholders and then notifies queries registered on that table. Each read
 * method returns a Query object that runs its SELECT when executed and re-runs after those
 * notifications. Rows are keyed by midnight timestamp, ad type, placement, mediation source and ad
 * unit name, and carry a revenue sum, an impression count and clicks. Per-day rows are created by
 * insert and grown by incrementData. Lifetime totals sit in rows under a fixed far-future
 * timestamp; insertLifetime and updateLifetime write them and getLifetime sums them.
 */
package analytics2;

import app.analytics.InitActionHandler;
import app.cash.sqldelight.Query;
import app.cash.sqldelight.TransacterImpl;
import app.cash.sqldelight.db.QueryResult;
import app.cash.sqldelight.db.SqlCursor;
import app.cash.sqldelight.db.SqlDriver;
import app.dispatch2.BinderAction;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function8;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Because it extends TransacterImpl, the driver given here serves every statement below and the
 * inner query classes. notifyQueries reaches the listeners those queries register on the
 * AggregatedImpressionData table.
 */
public final class AggregatedImpressionDataQueries extends TransacterImpl {
  public AggregatedImpressionDataQueries(@NotNull SqlDriver driver) {
    super(driver);
    Intrinsics.checkNotNullParameter(driver, "driver");
  }

  /**
   * Removes every row whose midnight timestamp is strictly below the cutoff, so rows stamped
   * exactly at the cutoff stay. Lifetime rows, stored under the far-future timestamp, survive any
   * cutoff below that value.
   */
  public final void deletePreviousData(long midNightTimeStamp) {
    // The leading integer is the statement identifier the driver uses to cache the prepared
    // statement, and 1 is the number of placeholders the binder fills.
    getDriver().execute(-822880482, "DELETE FROM AggregatedImpressionData\nWHERE midNightTimeStamp < ?", 1, new LongParamBinder(midNightTimeStamp, 4));
    // Notifying after the delete makes every Query listening on the table re-run. The statement's
    // own identifier is passed, and the handler supplies the affected table names.
    notifyQueries(-822880482, new InitActionHandler(23));
  }

  /**
   * Adds one new row. The binder with variant 0 fills the eight placeholders in the statement's
   * column order, from revenueSum at index 0 to adUnitName at index 7.
   */
  public final void insert(double revenueSum, long countOfImpressions, long clicks, long midNightTimeStamp, long adType, long gamePlacement, long mediationSource, @NotNull String adUnitName) {
    Intrinsics.checkNotNullParameter(adUnitName, "adUnitName");
    getDriver().execute(-901584821, "INSERT INTO AggregatedImpressionData (\n    revenueSum, countOfImpressions, clicks, midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName\n) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 8, new ImpressionParamsBinder(revenueSum, countOfImpressions, clicks, midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName, 0));
    notifyQueries(-901584821, new InitActionHandler(22));
  }

  /**
   * Builds a Query that matches all five key columns exactly. RowMapper turns the eight-argument
   * mapper into a cursor function that gets values in column order: midnight timestamp, ad type,
   * placement, mediation source, ad unit name, revenue sum, impression count, clicks.
   */
  @NotNull
  public final <T> Query<T> getData(long midNightTimeStamp, long adType, long gamePlacement,
      long mediationSource, @NotNull String adUnitName,
      @NotNull Function8<? super Long, ? super Long, ? super Long, ? super Long, ? super String, ? super Double, ? super Long, ? super Long, ? extends T> mapper) {
    Intrinsics.checkNotNullParameter(adUnitName, "adUnitName");
    Intrinsics.checkNotNullParameter(mapper, "mapper");
    return new SelectByKeyQuery(midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName, new RowMapper(mapper, 2));
  }

  /**
   * Adds the given amounts to the row with the same five key values. For example, a row holding
   * 1.5, 3, 0 becomes 1.75, 4, 1 after a call with 0.25, 1, 1. When no row matches, the update
   * changes nothing, so a key must be inserted before it can be incremented. The SET values come
   * before the WHERE values, which is why the binder order matches insert.
   */
  public final void incrementData(double revenueSum, long countOfImpressions, long clicks,
      long midNightTimeStamp, long adType, long gamePlacement, long mediationSource,
      @NotNull String adUnitName) {
    Intrinsics.checkNotNullParameter(adUnitName, "adUnitName");
    getDriver().execute(1660645863, "UPDATE AggregatedImpressionData\nSET revenueSum = revenueSum + ?, countOfImpressions = countOfImpressions + ?, clicks = clicks + ?\nWHERE midNightTimeStamp = ? AND adType = ? AND gamePlacement = ? AND mediationSource = ? AND adUnitName = ?", 8, new ImpressionParamsBinder(revenueSum, countOfImpressions, clicks, midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName, 1));
    notifyQueries(1660645863, new InitActionHandler(24));
  }

  // Lifetime rows are kept under a fixed far-future midnight timestamp with an empty ad unit name.
  public final void insertLifetime(double revenueSum, long countOfImpressions, long clicks,
      long adType, long gamePlacement, long mediationSource) {
    // Only six values are bound. The empty ad unit name and the fixed timestamp are literals in
    // the SQL, so every lifetime row shares them.
    getDriver().execute(436401460, "INSERT INTO AggregatedImpressionData (\n    revenueSum, countOfImpressions, clicks, adType, gamePlacement, mediationSource, adUnitName, midNightTimeStamp\n) VALUES (?, ?, ?, ?, ?, ?, \"\", 253402300800000)", 6, new LifetimeParamsBinder(revenueSum, countOfImpressions, clicks, adType, gamePlacement, mediationSource, 0));
    notifyQueries(436401460, new InitActionHandler(20));
  }

  /**
   * Adds the amounts to lifetime rows that match the fixed timestamp and the three ids. Like
   * incrementData, it changes nothing when no such row exists, so insertLifetime must run first
   * for a new combination.
   */
  public final void updateLifetime(double revenueSum, long countOfImpressions, long clicks,
      long adType, long gamePlacement, long mediationSource) {
    getDriver().execute(-16557244, "UPDATE AggregatedImpressionData\nSET revenueSum = revenueSum + ?, countOfImpressions = countOfImpressions + ?, clicks = clicks + ?\nWHERE midNightTimeStamp = 253402300800000 AND adType = ? AND gamePlacement = ? AND mediationSource = ?", 6, new LifetimeParamsBinder(revenueSum, countOfImpressions, clicks, adType, gamePlacement, mediationSource, 1));
    notifyQueries(-16557244, new InitActionHandler(21));
  }

  /**
   * Selects rows whose timestamp lies in the closed range from start to end, and passing -1 for an
   * id makes its filter always true. For example, adType -1, gamePlacement 2, mediationSource 5
   * returns the rows of every ad type for placement 2 and source 5 in the range.
   */
  @NotNull
  public final <T> Query<T> getLatestNDaysData(long adType, long gamePlacement, long mediationSource,
      long midNightTimeStampStart, long midNightTimeStampEnd,
      @NotNull Function8<? super Long, ? super Long, ? super Long, ? super Long, ? super String, ? super Double, ? super Long, ? super Long, ? extends T> mapper) {
    Intrinsics.checkNotNullParameter(mapper, "mapper");
    return new SelectRangeQuery(adType, gamePlacement, mediationSource, midNightTimeStampStart, midNightTimeStampEnd, new RowMapper(mapper, 0));
  }

  /**
   * Returns at most limit rows. The SQL has no ORDER BY, so the statement does not fix which rows
   * come back.
   */
  @NotNull
  public final <T> Query<T> get(long limit,
      @NotNull Function8<? super Long, ? super Long, ? super Long, ? super Long, ? super String, ? super Double, ? super Long, ? super Long, ? extends T> mapper) {
    Intrinsics.checkNotNullParameter(mapper, "mapper");
    return new SelectLimitQuery(limit, new RowMapper(mapper, 1));
  }

  /**
   * Sums revenue, impressions and clicks over the matching lifetime rows, with the -1 wildcard as
   * in getLatestNDaysData. SUM over no rows yields NULL, so the mapper takes nullable values.
   */
  @NotNull
  public final <T> Query<T> getLifetime(long adType, long gamePlacement, long mediationSource,
      @NotNull Function3<? super Double, ? super Long, ? super Long, ? extends T> mapper) {
    Intrinsics.checkNotNullParameter(mapper, "mapper");
    return new SelectLifetimeQuery(adType, gamePlacement, mediationSource, new BinderAction(mapper, 17));
  }

  /**
   * These overloads pass a ready mapper: ImpressionRowMapperFactory for the row queries and
   * LifetimeRowMapperFactory for the sums, so callers get typed results without writing one.
   */
  @NotNull
  public final Query<AggregatedImpressionData> getData(long midNightTimeStamp, long adType,
      long gamePlacement, long mediationSource, @NotNull String adUnitName) {
    Intrinsics.checkNotNullParameter(adUnitName, "adUnitName");
    return getData(midNightTimeStamp, adType, gamePlacement, mediationSource, adUnitName, new ImpressionRowMapperFactory(2));
  }

  @NotNull
  public final Query<AggregatedImpressionData> getLatestNDaysData(long adType, long gamePlacement,
      long mediationSource, long midNightTimeStampStart, long midNightTimeStampEnd) {
    return getLatestNDaysData(adType, gamePlacement, mediationSource, midNightTimeStampStart, midNightTimeStampEnd, new ImpressionRowMapperFactory(0));
  }

  @NotNull
  public final Query<AggregatedImpressionData> get(long limit) {
    return get(limit, new ImpressionRowMapperFactory(1));
  }

  @NotNull
  public final Query<GetLifetime> getLifetime(long adType, long gamePlacement,
      long mediationSource) {
    return getLifetime(adType, gamePlacement, mediationSource, new LifetimeRowMapperFactory());
  }

  /**
   * Query behind getData. It keeps the five key values as fields, and the binder built in execute
   * reads them from this object each time the query runs.
   */
  public final class SelectByKeyQuery<T> extends Query<T> {
    public final long adType;

    public final String adUnitName;

    public final long gamePlacement;

    public final long mediationSource;

    public final long midNightTimeStamp;

    public SelectByKeyQuery(long midNightTimeStamp, long adType, long gamePlacement,
        long mediationSource, @NotNull String adUnitName,
        @NotNull Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      Intrinsics.checkNotNullParameter(adUnitName, "adUnitName");
      Intrinsics.checkNotNullParameter(mapper, "mapper");
      this.midNightTimeStamp = midNightTimeStamp;
      this.adType = adType;
      this.gamePlacement = gamePlacement;
      this.mediationSource = mediationSource;
      this.adUnitName = adUnitName;
    }

    public final long getMidNightTimeStamp() {
      return midNightTimeStamp;
    }

    public final long getAdType() {
      return adType;
    }

    public final long getGamePlacement() {
      return gamePlacement;
    }

    public final long getMediationSource() {
      return mediationSource;
    }

    @NotNull
    public final String getAdUnitName() {
      return adUnitName;
    }

    @Override
    public void addListener(@NotNull Query.Listener listener) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      // Listens on the table name, so any notifyQueries call naming AggregatedImpressionData makes
      // this query re-run.
      getDriver().addListener(new String[]{"AggregatedImpressionData"}, listener);
    }

    @Override
    @NotNull
    public <R> QueryResult<R> execute(@NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      Intrinsics.checkNotNullParameter(mapper, "mapper");
      // Five placeholders, one per key field, filled from this query's fields.
      return getDriver().executeQuery(82896078, "SELECT * FROM AggregatedImpressionData\nWHERE midNightTimeStamp = ? AND adType = ? AND gamePlacement = ? AND mediationSource = ? AND adUnitName = ?", mapper, 5, new BinderAction(this, 18));
    }

    @Override
    public void removeListener(@NotNull Query.Listener listener) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      getDriver().removeListener(new String[]{"AggregatedImpressionData"}, listener);
    }

    @Override
    @NotNull
    public String toString() {
      return "AggregatedImpressionData.sq:getData";
    }
  }

  /**
   * Query behind get(limit). The single field is bound to the LIMIT placeholder when the query
   * runs.
   */
  public final class SelectLimitQuery<T> extends Query<T> {
    public final long limit;

    public SelectLimitQuery(long limit, @NotNull Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      Intrinsics.checkNotNullParameter(mapper, "mapper");
      this.limit = limit;
    }

    public final long getValue() {
      return limit;
    }

    @Override
    public void addListener(@NotNull Query.Listener listener) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      getDriver().addListener(new String[]{"AggregatedImpressionData"}, listener);
    }

    @Override
    @NotNull
    public <R> QueryResult<R> execute(@NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      Intrinsics.checkNotNullParameter(mapper, "mapper");
      return getDriver().executeQuery(69313284, "SELECT * FROM AggregatedImpressionData\nLIMIT ?", mapper, 1, new BinderAction(this, 21));
    }

    @Override
    public void removeListener(@NotNull Query.Listener listener) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      getDriver().removeListener(new String[]{"AggregatedImpressionData"}, listener);
    }

    @Override
    @NotNull
    public String toString() {
      return "AggregatedImpressionData.sq:get";
    }
  }

  /**
   * Query behind getLatestNDaysData. Its five fields feed eight placeholders because each id
   * appears twice, once for the match and once for the -1 test.
   */
  public final class SelectRangeQuery<T> extends Query<T> {
    public final long adType;

    public final long gamePlacement;

    public final long mediationSource;

    public final long midNightTimeStampEnd;

    public final long midNightTimeStampStart;

    public SelectRangeQuery(long adType, long gamePlacement, long mediationSource,
        long midNightTimeStampStart, long midNightTimeStampEnd,
        @NotNull Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      Intrinsics.checkNotNullParameter(mapper, "mapper");
      this.adType = adType;
      this.gamePlacement = gamePlacement;
      this.mediationSource = mediationSource;
      this.midNightTimeStampStart = midNightTimeStampStart;
      this.midNightTimeStampEnd = midNightTimeStampEnd;
    }

    public final long getAdType() {
      return adType;
    }

    public final long getGamePlacement() {
      return gamePlacement;
    }

    public final long getMediationSource() {
      return mediationSource;
    }

    /**
     * getMidNightTimeStamp returns the range start and getMidNightTimeStamp_ returns the range
     * end.
     */
    public final long getMidNightTimeStamp() {
      return midNightTimeStampStart;
    }

    public final long getMidNightTimeStamp_() {
      return midNightTimeStampEnd;
    }

    @Override
    public void addListener(@NotNull Query.Listener listener) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      getDriver().addListener(new String[]{"AggregatedImpressionData"}, listener);
    }

    @Override
    @NotNull
    public <R> QueryResult<R> execute(@NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      Intrinsics.checkNotNullParameter(mapper, "mapper");
      // Both range bounds are inclusive, and if start is greater than end no row matches.
      return getDriver().executeQuery(331787204, "SELECT * FROM AggregatedImpressionData\nWHERE (adType = ? OR ? = -1)\n      AND (gamePlacement = ? OR ? = -1)\n      AND (mediationSource = ? OR ? = -1)\n      AND midNightTimeStamp >= ?\n      AND midNightTimeStamp <= ?", mapper, 8, new BinderAction(this, 19));
    }

    @Override
    public void removeListener(@NotNull Query.Listener listener) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      getDriver().removeListener(new String[]{"AggregatedImpressionData"}, listener);
    }

    @Override
    @NotNull
    public String toString() {
      return "AggregatedImpressionData.sq:getLatestNDaysData";
    }
  }

  /**
   * Query behind getLifetime. Its three ids fill six placeholders, each used once for the match
   * and once for the -1 test.
   */
  public final class SelectLifetimeQuery<T> extends Query<T> {
    public final long adType;

    public final long gamePlacement;

    public final long mediationSource;

    public SelectLifetimeQuery(long adType, long gamePlacement, long mediationSource,
        @NotNull Function1<? super SqlCursor, ? extends T> mapper) {
      super(mapper);
      Intrinsics.checkNotNullParameter(mapper, "mapper");
      this.adType = adType;
      this.gamePlacement = gamePlacement;
      this.mediationSource = mediationSource;
    }

    public final long getAdType() {
      return adType;
    }

    public final long getGamePlacement() {
      return gamePlacement;
    }

    public final long getMediationSource() {
      return mediationSource;
    }

    @Override
    public void addListener(@NotNull Query.Listener listener) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      getDriver().addListener(new String[]{"AggregatedImpressionData"}, listener);
    }

    @Override
    @NotNull
    public <R> QueryResult<R> execute(@NotNull Function1<? super SqlCursor, ? extends QueryResult<R>> mapper) {
      Intrinsics.checkNotNullParameter(mapper, "mapper");
      // Only rows with the far-future timestamp and an empty ad unit name are summed, so per-day
      // rows never enter the totals. The result is a single row even when nothing matches.
      return getDriver().executeQuery(1945888493, "SELECT SUM(revenueSum) AS revenueSum,\n       SUM(countOfImpressions) AS countOfImpressions,\n       SUM(clicks) AS clicks\nFROM AggregatedImpressionData\nWHERE midNightTimeStamp = 253402300800000\n      AND adUnitName = \"\"\n      AND (adType = ? OR ? = -1)\n      AND (gamePlacement = ? OR ? = -1)\n      AND (mediationSource = ? OR ? = -1)", mapper, 6, new BinderAction(this, 20));
    }

    @Override
    public void removeListener(@NotNull Query.Listener listener) {
      Intrinsics.checkNotNullParameter(listener, "listener");
      getDriver().removeListener(new String[]{"AggregatedImpressionData"}, listener);
    }

    @Override
    @NotNull
    public String toString() {
      return "AggregatedImpressionData.sq:getLifetime";
    }
  }
}
