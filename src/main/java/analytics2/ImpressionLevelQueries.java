/*
 * Wraps the ImpressionLevelData table for SQLDelight: two writers add a row or drop the oldest row
 * of one type, and seven readers each return a Query object that runs its SQL only when executed.
 * Each reader builds an inner Query subclass that holds its parameters and a cursor mapper. The
 * overloads without a mapper fill in a default one yielding ImpressionLevelData,
 * AverageImpressionRevenue, Long or Double. Every inner query registers its listeners under the
 * table name, and both writers call notifyQueries after their statement, so those listeners can
 * hear of inserts and deletes.
 */
package analytics2;


import app.analytics.InitActionHandler;
import app.dispatch2.BinderAction;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function6;

import org.jetbrains.annotations.NotNull;

// Queries over the ImpressionLevelData table; a value of -1 in a filter matches any value.
public final class ImpressionLevelQueries extends app.cash.sqldelight.TransacterImpl {
    /**
     * The driver is kept by the TransacterImpl base, and every statement here, including those of
     * the inner query classes, runs through getDriver().
     */
    public ImpressionLevelQueries(@NotNull app.cash.sqldelight.db.SqlDriver driver) {
        super(driver);
    }

    /**
     * Drops the oldest impression for an exact adType, gamePlacement and mediationSource; -1 is
     * compared literally here, not as a wildcard. The subquery finds the smallest matching
     * timeStamp, and the outer DELETE removes every row whose timeStamp equals it, matching on
     * timeStamp alone. With no matching rows MIN yields NULL, timeStamp = NULL is never true, and
     * nothing is deleted.
     */
    public final void checkImpressionLimit(long adType, long gamePlacement, long mediationSource) {
        // 3 is the placeholder count and must agree with the SQL and with ThreeLongBinder, which
        // gets the values in the order of the WHERE clause.
        getDriver().execute(1098713169,
                """
                        DELETE FROM ImpressionLevelData
                        WHERE timeStamp = (
                            SELECT MIN(timeStamp) FROM ImpressionLevelData
                            WHERE adType = ? AND gamePlacement = ? AND mediationSource = ?
                            LIMIT 1
                        )""",
                 3,
                new ThreeLongBinder(adType, gamePlacement, mediationSource));
        // Runs only after the DELETE has executed, under the same identifier as the statement, so
        // listeners learn of the change once it is in the table.
        notifyQueries(1098713169, new InitActionHandler(26));
    }

    /**
     * Adds one impression row; nothing here checks for an equal row already present, so two calls
     * with the same values give two rows unless the table schema forbids it.
     */
    public final void insert(long adType, long gamePlacement, long mediationSource, double revenue, long timeStamp, double multiplier) {
        // The six values reach the binder in the order of the column list, so adding a column
        // means changing the SQL, the count 6 and the binder together.
        getDriver().execute(363280960,
                """
                        INSERT INTO ImpressionLevelData (adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier)
                        VALUES (?, ?, ?, ?, ?, ?)""",
                6,
                new ImpressionParamBinder(adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier));
        // Notifies after the INSERT for the same reason as in checkImpressionLimit.
        notifyQueries(363280960, new InitActionHandler(29));
    }

    /**
     * Default form of get that yields ImpressionLevelData rows.
     */
    @NotNull
    public final app.cash.sqldelight.Query<ImpressionLevelData> get(long limit) {
        // Delegates to the generic overload with the default six-column row builder.
        return get(limit, new LifetimeMapperFactory(1));
    }

    /**
     * Returns up to limit rows of the whole table, newest timeStamp first, with no filter. The
     * insert column order and the Function6 types line up as adType, gamePlacement,
     * mediationSource, revenue, timeStamp, multiplier. SQLite treats a negative LIMIT as no limit,
     * so -1 returns every row.
     */
    @NotNull
    public final <T> app.cash.sqldelight.Query<T> get(long limit, @NotNull Function6<? super Long, ? super Long, ? super Long, ? super Double, ? super Long, ? super Double, ? extends T> mapper) {
        // getClass() on a null mapper throws NullPointerException here, at the call, instead of
        // later when the query runs.
        mapper.getClass();
        // RowMapperAdapter turns the six-argument mapper into the cursor-to-row function that
        // Query needs.
        return new AllImpressionsQuery<>(limit, new RowMapperAdapter(mapper, 0));
    }

    /**
     * Default form of getImpression that yields ImpressionLevelData.
     */
    @NotNull
    public final app.cash.sqldelight.Query<ImpressionLevelData> getImpression(long adType, long gamePlacement, long mediationSource, long timeStamp) {
        return getImpression(adType, gamePlacement, mediationSource, timeStamp, new LifetimeMapperFactory(0));
    }

    /**
     * Looks up one impression by exact adType, gamePlacement, mediationSource and timeStamp; -1 is
     * matched literally. LIMIT 1 in the SQL means at most one row comes back even when several
     * rows share all four values.
     */
    @NotNull
    public final <T> app.cash.sqldelight.Query<T> getImpression(long adType, long gamePlacement, long mediationSource, long timeStamp, @NotNull Function6<? super Long, ? super Long, ? super Long, ? super Double, ? super Long, ? super Double, ? extends T> mapper) {
        // Same early null check as in get.
        mapper.getClass();
        return new ImpressionQuery<>(adType, gamePlacement, mediationSource, timeStamp, new RowMapperAdapter(mapper, 2));
    }

    /**
     * Counts matching rows at or after timeStamp, inclusive because the SQL uses >=. Example:
     * timeStamp 1000 with matching rows at 999, 1000 and 1500 counts 2. With all three filters at
     * -1 it counts every row from that point on.
     */
    @NotNull
    public final app.cash.sqldelight.Query<Long> getImpsCountSinceTimeStamp(long adType, long gamePlacement, long mediationSource, long timeStamp) {
        // There is no overload taking a mapper; the count is always read through this fixed one.
        return new ImpsCountSinceTimeStampQuery<>(adType, gamePlacement, mediationSource, timeStamp, new InitActionHandler(27));
    }

    /**
     * Default form that wraps the average in AverageImpressionRevenue.
     */
    @NotNull
    public final app.cash.sqldelight.Query<AverageImpressionRevenue> getNImpressionRevenueAverage(long adType, long gamePlacement, long mediationSource, long limit) {
        return getNImpressionRevenueAverage(adType, gamePlacement, mediationSource, limit, new InitActionHandler(25));
    }

    /**
     * Averages revenue over the newest limit rows passing the -1 wildcard filters. Example: limit
     * 3 with revenues 0.2, 0.4 and 0.9 in the three newest matching rows gives 0.5. AVG over no
     * rows is NULL, and ColumnMapper passes that on, so the mapper must accept null.
     */
    @NotNull
    public final <T> app.cash.sqldelight.Query<T> getNImpressionRevenueAverage(long adType, long gamePlacement, long mediationSource, long limit, @NotNull Function1<? super Double, ? extends T> mapper) {
        mapper.getClass();
        // ColumnMapper variant 3 reads column 0 as a Double, matching the real result of AVG.
        return new NImpressionRevenueAverageQuery<>(adType, gamePlacement, mediationSource, limit, new ColumnMapper(3, mapper));
    }

    /**
     * Default form of getNImpressionsOfType that yields ImpressionLevelData.
     */
    @NotNull
    public final app.cash.sqldelight.Query<ImpressionLevelData> getNImpressionsOfType(long adType, long gamePlacement, long mediationSource, long limit) {
        return getNImpressionsOfType(adType, gamePlacement, mediationSource, limit, new LifetimeMapperFactory(2));
    }

    /**
     * Returns up to limit rows passing the -1 wildcard filters, newest first, mapped row by row
     * like get.
     */
    @NotNull
    public final <T> app.cash.sqldelight.Query<T> getNImpressionsOfType(long adType, long gamePlacement, long mediationSource, long limit, @NotNull Function6<? super Long, ? super Long, ? super Long, ? super Double, ? super Long, ? super Double, ? extends T> mapper) {
        mapper.getClass();
        return new NImpressionsOfTypeQuery<>(adType, gamePlacement, mediationSource, limit, new RowMapperAdapter(mapper, 1));
    }

    /**
     * Average revenue of the newest limit matching rows, or 0.0 when that window holds fewer than
     * minImps rows. useMultiplier 1 averages revenue * multiplier; any other value averages plain
     * revenue.
     */
    @NotNull
    public final app.cash.sqldelight.Query<Double> getParameterizedAverageRevenue(long adType, long gamePlacement, long mediationSource, long limit, long minImps, long useMultiplier) {
        // The SQL's COALESCE keeps the single column non-NULL, so requireNonNull is not expected
        // to throw; it only turns the nullable cursor value into a Double.
        return new ParameterizedAverageRevenueQuery<>(adType, gamePlacement, mediationSource, limit, minImps, useMultiplier, cursor -> java.util.Objects.requireNonNull(cursor.getDouble(0)));
    }

    /**
     * Counts every row passing the -1 wildcard filters, with no time bound.
     */
    @NotNull
    public final app.cash.sqldelight.Query<Long> getRecordCount(long adType, long gamePlacement, long mediationSource) {
        return new RecordCountQuery<>(adType, gamePlacement, mediationSource, new InitActionHandler(28));
    }

    /**
     * Query behind get: it holds only the limit and reads the whole table newest first.
     */
    public final class AllImpressionsQuery<T> extends app.cash.sqldelight.Query<T> {
        public final long limit;
        public AllImpressionsQuery(@NotNull long limit, Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends T> mapper) {
            super(mapper);
            mapper.getClass();
            this.limit = limit;
        }

        @Override
        public final void addListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            // Registers under the table name, so the listener hears of changes the driver reports
            // for this table.
            getDriver().addListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final <R> app.cash.sqldelight.db.QueryResult<R> execute(@NotNull Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends app.cash.sqldelight.db.QueryResult<R>> mapper) {
            mapper.getClass();
            // The first number is the statement's identifier for the driver and must stay distinct
            // from the other statements here; 1 is the placeholder count for LIMIT.
            return getDriver().executeQuery(1777769775,
                    """
                            SELECT * FROM ImpressionLevelData
                            ORDER BY timeStamp DESC
                            LIMIT ?""",
                    mapper, 1,
                     new BinderAction(this, 27));
        }

        /**
         * Exposes limit under the name getValue.
         */
        public final long getValue() {
            return this.limit;
        }

        @Override
        public final void removeListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            // Uses the same table name as addListener, so the removal finds the listener it added.
            getDriver().removeListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final String toString() {
            // The label names the .sq query this class serves, which shows up when a query is
            // printed or logged.
            return "ImpressionLevelData.sq:get";
        }
    }

    /**
     * Query behind getImpression, holding the four exact lookup values.
     */
    public final class ImpressionQuery<T> extends app.cash.sqldelight.Query<T> {
        public final long adType;
        public final long gamePlacement;
        public final long mediationSource;
        public final long timeStamp;
        public ImpressionQuery(long adType, long gamePlacement, long mediationSource, @NotNull long timeStamp, Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends T> mapper) {
            super(mapper);
            mapper.getClass();
            this.adType = adType;
            this.gamePlacement = gamePlacement;
            this.mediationSource = mediationSource;
            this.timeStamp = timeStamp;
        }

        @Override
        public final void addListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().addListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final <R> app.cash.sqldelight.db.QueryResult<R> execute(@NotNull Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends app.cash.sqldelight.db.QueryResult<R>> mapper) {
            mapper.getClass();
            // 4 placeholders in SQL order: the three key values, then timeStamp.
            return getDriver().executeQuery(68525208,
                    """
                            SELECT * FROM ImpressionLevelData
                            WHERE adType = ? AND gamePlacement = ? AND mediationSource = ? AND timeStamp = ? LIMIT 1""",
                    mapper, 4,
                     new BinderAction(this, 22));
        }

        public final long getAdType() {
            return this.adType;
        }

        public final long getGamePlacement() {
            return this.gamePlacement;
        }

        public final long getMediationSource() {
            return this.mediationSource;
        }

        public final long getTimeStamp() {
            return this.timeStamp;
        }

        @Override
        public final void removeListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().removeListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final String toString() {
            return "ImpressionLevelData.sq:getImpression";
        }
    }

    /**
     * Query behind getImpsCountSinceTimeStamp.
     */
    public final class ImpsCountSinceTimeStampQuery<T> extends app.cash.sqldelight.Query<T> {
        public final long adType;
        public final long gamePlacement;
        public final long mediationSource;
        public final long timeStamp;
        public ImpsCountSinceTimeStampQuery(long adType, long gamePlacement, long mediationSource, @NotNull long timeStamp, Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends T> mapper) {
            super(mapper);
            mapper.getClass();
            this.adType = adType;
            this.gamePlacement = gamePlacement;
            this.mediationSource = mediationSource;
            this.timeStamp = timeStamp;
        }

        @Override
        public final void addListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().addListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final <R> app.cash.sqldelight.db.QueryResult<R> execute(@NotNull Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends app.cash.sqldelight.db.QueryResult<R>> mapper) {
            mapper.getClass();
            // 7 placeholders, because each filter value appears twice, once in the equality and
            // once in the -1 test, followed by timeStamp.
            return getDriver().executeQuery(1440260597,
                    """
                            SELECT COUNT(*) FROM ImpressionLevelData
                            WHERE (adType = ? OR ? = -1)
                                  AND (gamePlacement = ? OR ? = -1)
                                  AND (mediationSource = ? OR ? = -1)
                                  AND timeStamp >= ?""",
                    mapper, 7,
                     new BinderAction(this, 23));
        }

        public final long getAdType() {
            return this.adType;
        }

        public final long getGamePlacement() {
            return this.gamePlacement;
        }

        public final long getMediationSource() {
            return this.mediationSource;
        }

        public final long getTimeStamp() {
            return this.timeStamp;
        }

        @Override
        public final void removeListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().removeListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final String toString() {
            return "ImpressionLevelData.sq:getImpsCountSinceTimeStamp";
        }
    }


    /**
     * Query behind getNImpressionRevenueAverage.
     */
    public final class NImpressionRevenueAverageQuery<T> extends app.cash.sqldelight.Query<T> {
        public final long adType;
        public final long gamePlacement;
        public final long mediationSource;
        public final long limit;
        public NImpressionRevenueAverageQuery(long adType, long gamePlacement, long mediationSource, @NotNull long limit, Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends T> mapper) {
            super(mapper);
            mapper.getClass();
            this.adType = adType;
            this.gamePlacement = gamePlacement;
            this.mediationSource = mediationSource;
            this.limit = limit;
        }

        @Override
        public final void addListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().addListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final <R> app.cash.sqldelight.db.QueryResult<R> execute(@NotNull Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends app.cash.sqldelight.db.QueryResult<R>> mapper) {
            mapper.getClass();
            // ORDER BY and LIMIT sit in the inner SELECT, so AVG covers only the newest limit
            // rows, not all matching rows; the 7 placeholders are the three filter pairs and then
            // limit.
            return getDriver().executeQuery(-1412819735,
                    """
                            SELECT AVG(revenue) AS average_revenue
                            FROM (
                                SELECT revenue
                                FROM ImpressionLevelData
                                WHERE (adType = ? OR ? = -1)
                                  AND (gamePlacement = ? OR ? = -1)
                                  AND (mediationSource = ? OR ? = -1)
                                ORDER BY timeStamp DESC
                                LIMIT ?
                            )""",
                    mapper, 7,
                     new BinderAction(this, 24));
        }

        public final long getAdType() {
            return this.adType;
        }

        public final long getGamePlacement() {
            return this.gamePlacement;
        }

        public final long getMediationSource() {
            return this.mediationSource;
        }

        /**
         * Exposes limit under the name getValue.
         */
        public final long getValue() {
            return this.limit;
        }

        @Override
        public final void removeListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().removeListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final String toString() {
            return "ImpressionLevelData.sq:getNImpressionRevenueAverage";
        }
    }

    /**
     * Query behind getNImpressionsOfType.
     */
    public final class NImpressionsOfTypeQuery<T> extends app.cash.sqldelight.Query<T> {
        public final long adType;
        public final long gamePlacement;
        public final long mediationSource;
        public final long limit;
        public NImpressionsOfTypeQuery(long adType, long gamePlacement, long mediationSource, @NotNull long limit, Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends T> mapper) {
            super(mapper);
            mapper.getClass();
            this.adType = adType;
            this.gamePlacement = gamePlacement;
            this.mediationSource = mediationSource;
            this.limit = limit;
        }

        @Override
        public final void addListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().addListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final <R> app.cash.sqldelight.db.QueryResult<R> execute(@NotNull Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends app.cash.sqldelight.db.QueryResult<R>> mapper) {
            mapper.getClass();
            // 7 placeholders: the three filter pairs, then limit.
            return getDriver().executeQuery(221974172,
                    """
                            SELECT * FROM ImpressionLevelData
                                WHERE (adType = ? OR ? = -1)
                                AND (gamePlacement = ? OR ? = -1)
                                AND (mediationSource = ? OR ? = -1)
                            ORDER BY timeStamp DESC
                            LIMIT ?""",
                    mapper, 7,
                     new BinderAction(this, 25));
        }

        public final long getAdType() {
            return this.adType;
        }

        public final long getGamePlacement() {
            return this.gamePlacement;
        }

        public final long getMediationSource() {
            return this.mediationSource;
        }

        /**
         * Exposes limit under the name getValue.
         */
        public final long getValue() {
            return this.limit;
        }

        @Override
        public final void removeListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().removeListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final String toString() {
            return "ImpressionLevelData.sq:getNImpressionsOfType";
        }
    }

    /**
     * Query behind getParameterizedAverageRevenue, holding the three filters plus limit, minImps
     * and useMultiplier.
     */
    public final class ParameterizedAverageRevenueQuery<T> extends app.cash.sqldelight.Query<T> {
        public final long adType;
        public final long gamePlacement;
        public final long mediationSource;
        public final long limit;
        public final long minImps;
        public final long useMultiplier;
        public ParameterizedAverageRevenueQuery(long adType, long gamePlacement, long mediationSource, long limit, long minImps, @NotNull long useMultiplier, Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends T> mapper) {
            super(mapper);
            mapper.getClass();
            this.adType = adType;
            this.gamePlacement = gamePlacement;
            this.mediationSource = mediationSource;
            this.limit = limit;
            this.minImps = minImps;
            this.useMultiplier = useMultiplier;
        }

        @Override
        public final void addListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().addListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final <R> app.cash.sqldelight.db.QueryResult<R> execute(@NotNull Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends app.cash.sqldelight.db.QueryResult<R>> mapper) {
            mapper.getClass();
            // 9 placeholders in SQL order: the three filter pairs, limit, minImps and
            // useMultiplier. Example: limit 10 and minImps 5 with only 3 matching rows gives 0.0;
            // with 6 rows of revenue 0.5 and multiplier 2 and useMultiplier 1 it gives 1.0. Each
            // branch is multiplied by 1.0 so the column stays a real number.
            return getDriver().executeQuery(1686681001,
                    """
                            WITH filtered_data AS (
                                SELECT revenue, multiplier
                                FROM ImpressionLevelData
                                WHERE (adType = ? OR ? = -1)
                                  AND (gamePlacement = ? OR ? = -1)
                                  AND (mediationSource = ? OR ? = -1)
                                ORDER BY timeStamp DESC
                                LIMIT ?
                            )
                            SELECT
                                COALESCE(
                                    (
                                        CASE
                                            WHEN (SELECT COUNT(*) FROM filtered_data) < ? THEN 0.0 * 1.0
                                            ELSE (
                                                SELECT AVG(
                                                    CASE WHEN ? = 1
                                                         THEN revenue * multiplier
                                                         ELSE revenue
                                                    END
                                                ) * 1.0
                                                FROM filtered_data
                                            )
                                        END
                                    ), 0.0 * 1.0
                                ) AS average_revenue""",
                    mapper, 9,
                     new BinderAction(this, 26));
        }

        public final long getAdType() {
            return this.adType;
        }

        public final long getGamePlacement() {
            return this.gamePlacement;
        }

        public final long getLimit() {
            return this.limit;
        }

        public final long getMediationSource() {
            return this.mediationSource;
        }

        public final long getMinImps() {
            return this.minImps;
        }

        public final long getUseMultiplier() {
            return this.useMultiplier;
        }

        @Override
        public final void removeListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().removeListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final String toString() {
            return "ImpressionLevelData.sq:getParameterizedAverageRevenue";
        }
    }

    /**
     * Query behind getRecordCount.
     */
    public final class RecordCountQuery<T> extends app.cash.sqldelight.Query<T> {
        public final long adType;
        public final long gamePlacement;
        public final long mediationSource;
        public RecordCountQuery(long adType, long gamePlacement, @NotNull long mediationSource, Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends T> mapper) {
            super(mapper);
            mapper.getClass();
            this.adType = adType;
            this.gamePlacement = gamePlacement;
            this.mediationSource = mediationSource;
        }

        @Override
        public final void addListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().addListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final <R> app.cash.sqldelight.db.QueryResult<R> execute(@NotNull Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends app.cash.sqldelight.db.QueryResult<R>> mapper) {
            mapper.getClass();
            // 6 placeholders, the three filter pairs; with all filters at -1 the count covers the
            // whole table.
            return getDriver().executeQuery(-323598705,
                    """
                            SELECT COUNT(*) AS record_count
                            FROM ImpressionLevelData
                                WHERE (adType = ? OR ? = -1)
                                AND (gamePlacement = ? OR ? = -1)
                                AND (mediationSource = ? OR ? = -1)""",
                    mapper, 6,
                     new BinderAction(this, 28));
        }

        public final long getAdType() {
            return this.adType;
        }

        public final long getGamePlacement() {
            return this.gamePlacement;
        }

        public final long getMediationSource() {
            return this.mediationSource;
        }

        @Override
        public final void removeListener(@NotNull app.cash.sqldelight.Query.Listener queryListener) {
            queryListener.getClass();
            getDriver().removeListener(new String[]{"ImpressionLevelData"}, queryListener);
        }

        @Override
        @NotNull
        public final String toString() {
            // The label names the .sq query this class serves.
            return "ImpressionLevelData.sq:getRecordCount";
        }
    }
}
