/*
 * Wraps a SQLDelight driver with typed reads and writes on the SessionLevelData table: a
 * newest-first session list, a count of distinct days with finished sessions, the longest session
 * per day, an insert and a cut-off delete. Each read returns a Query subclass that runs its SQL
 * only when executed and registers listeners under the table name "SessionLevelData". Each write
 * goes through the driver and then notifies under that same name, and that notification makes the
 * live queries re-run.
 */
package analytics2;



import app.dispatch2.BinderAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;



import org.jetbrains.annotations.NotNull;

public final class SessionLevelQueries extends app.cash.sqldelight.TransacterImpl {
    public SessionLevelQueries(@NotNull app.cash.sqldelight.db.SqlDriver driver) {
        super(driver);
    }

    @NotNull
    public final <T> app.cash.sqldelight.Query<T> get(long count, @NotNull Function4<? super Long, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
        // Rows come back newest first, at most count of them; the caller's four-argument mapper is
        // wrapped in BinderAction before it reaches the query.
        return new SessionListQuery<>(count, new BinderAction(mapper, 29));
    }

    @NotNull
    public final app.cash.sqldelight.Query<SessionLevelData> get(long count) {
        // Passes the SessionLevelData constructor as the mapper, so each row becomes one
        // SessionLevelData.
        return get(count, SessionLevelData::new);
    }

    @NotNull
    public final app.cash.sqldelight.Query<Long> getDistinctDayCountInRange(long startDate, long endDate) {
        // COUNT(*) always yields exactly one row, so column 0 is expected to hold a value;
        // requireNonNull throws NullPointerException if the driver returns null.
        return new DistinctDayCountQuery<>(startDate, endDate, cursor -> java.util.Objects.requireNonNull(cursor.getLong(0)));
    }

    @NotNull
    public final <T> app.cash.sqldelight.Query<T> getMaxSessionDurationPerDay(long startDate, long endDate, long dayCount, @NotNull Function1<? super Long, ? extends T> mapper) {
        // The caller's one-argument mapper is wrapped in ColumnMapper; each result row carries a
        // single maxDuration column.
        return new MaxSessionDurationQuery<>(startDate, endDate, dayCount, new ColumnMapper(4, mapper));
    }

    @NotNull
    public final app.cash.sqldelight.Query<MaxSessionDurationPerDay> getMaxSessionDurationPerDay(long startDate, long endDate, long dayCount) {
        return getMaxSessionDurationPerDay(startDate, endDate, dayCount, MaxSessionDurationPerDay::new);
    }

    public final void insert(long appStartTime, long appPauseTime, long timeSpentOnAds, long softLaunch) {
        // SessionInsertBinder binds the four arguments in the same order as the column list; the
        // integer identifier is shared with the notifyQueries call below.
        getDriver().execute(-282203029, "INSERT INTO SessionLevelData (appStartTime, appPauseTime, timeSpentOnAds, softLaunch)\nVALUES (?, ?, ?, ?)", 4, new SessionInsertBinder(appStartTime, appPauseTime, timeSpentOnAds, softLaunch));
        // Runs after the insert, so every listener registered on "SessionLevelData" re-queries and
        // sees the new row.
        notifyQueries(-282203029, refreshQuery -> { refreshQuery.invoke("SessionLevelData"); return Unit.INSTANCE; });
    }

    public final void deletePreviousData(long appStartTime) {
        // The comparison is strict: an argument of 1000 deletes a row starting at 999 but keeps
        // one starting at 1000.
        getDriver().execute(-942036162, "DELETE FROM SessionLevelData\nWHERE appStartTime < ?", 1, new LongParamBinder(appStartTime, 5));
        notifyQueries(-942036162, refreshQuery -> { refreshQuery.invoke("SessionLevelData"); return Unit.INSTANCE; });
    }

    /**
     * Query behind the get methods; value is the row limit bound to the LIMIT placeholder on each
     * execution.
     */
    public final class SessionListQuery<T> extends app.cash.sqldelight.Query<T> {
        public final long value;

        public SessionListQuery(long value, Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends T> mapper) {
            super(mapper);
            this.value = value;
        }

        @Override
        @NotNull
        public <R> app.cash.sqldelight.db.QueryResult<R> execute(@NotNull Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends app.cash.sqldelight.db.QueryResult<R>> mapper) {
            // Binds value at index 0 every time the query runs; since the field is final, a
            // different limit needs a new query instance.
            return SessionLevelQueries.this.getDriver().executeQuery(-871230748, "SELECT * FROM SessionLevelData\nORDER BY appStartTime DESC\nLIMIT ?", mapper, 1, statement -> { statement.bindLong(0, value); return Unit.INSTANCE; });
        }

        public final long getValue() {
            return this.value;
        }

        @Override
        public void addListener(@NotNull app.cash.sqldelight.Query.Listener listener) {
            // The table name must match the one passed to refreshQuery in insert and
            // deletePreviousData, or this listener is never told about writes.
            SessionLevelQueries.this.getDriver().addListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        public void removeListener(@NotNull app.cash.sqldelight.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().removeListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        @NotNull
        public String toString() {
            return "SessionLevelData.sq:get";
        }
    }

    /**
     * Query behind getDistinctDayCountInRange; the two timestamps form a half-open range over
     * appStartTime, the start included and the end excluded.
     */
    public final class DistinctDayCountQuery<T> extends app.cash.sqldelight.Query<T> {
        public final long fromTimestamp;
        public final long toTimestamp;

        public DistinctDayCountQuery(long fromTimestamp, long toTimestamp, Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends T> mapper) {
            super(mapper);
            this.fromTimestamp = fromTimestamp;
            this.toTimestamp = toTimestamp;
        }

        @Override // app.cash.sqldelight.Query
        @NotNull
        public <R> app.cash.sqldelight.db.QueryResult<R> execute(@NotNull Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends app.cash.sqldelight.db.QueryResult<R>> mapper) {
            // Integer division by 86400 gives each row a day key, so starts 172800 and 259199
            // share key 2 while 259200 gets key 3. Only rows with appPauseTime above 0 count, and
            // the outer COUNT(*) returns 0 when none match.
            return SessionLevelQueries.this.getDriver().executeQuery(192853669, "SELECT COUNT(*) AS dayCount FROM (\n    SELECT DISTINCT (appStartTime / 86400) AS dayKey\n    FROM SessionLevelData\n    WHERE appPauseTime > 0 AND appStartTime >= ? AND appStartTime < ?\n)", mapper, 2, statement -> { statement.bindLong(0, fromTimestamp); statement.bindLong(1, toTimestamp); return Unit.INSTANCE; });
        }

        public final long getFromTimestamp() {
            return this.fromTimestamp;
        }

        public final long getToTimestamp() {
            return this.toTimestamp;
        }

        @Override
        public void addListener(@NotNull app.cash.sqldelight.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().addListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        public void removeListener(@NotNull app.cash.sqldelight.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().removeListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        @NotNull
        public String toString() {
            return "SessionLevelData.sq:getDistinctDayCountInRange";
        }
    }

    /**
     * Query behind getMaxSessionDurationPerDay; dayCount caps how many day groups come back.
     */
    public final class MaxSessionDurationQuery<T> extends app.cash.sqldelight.Query<T> {
        public final long dayCount;
        public final long fromTimestamp;
        public final long toTimestamp;

        public MaxSessionDurationQuery(long fromTimestamp, long toTimestamp, long dayCount, Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends T> mapper) {
            super(mapper);
            this.fromTimestamp = fromTimestamp;
            this.toTimestamp = toTimestamp;
            this.dayCount = dayCount;
        }

        @Override // app.cash.sqldelight.Query
        @NotNull
        public <R> app.cash.sqldelight.db.QueryResult<R> execute(@NotNull Function1<? super app.cash.sqldelight.db.SqlCursor, ? extends app.cash.sqldelight.db.QueryResult<R>> mapper) {
            // Groups matching rows by day key and takes the largest appPauseTime minus
            // appStartTime in each group, so rows (100, 400) and (200, 250) in day 0 give 300.
            // Days come back newest first, cut to dayCount rows. A day with no qualifying row
            // yields no row, so fewer than dayCount values can return.
            return SessionLevelQueries.this.getDriver().executeQuery(-1511444439, "SELECT MAX(appPauseTime - appStartTime) AS maxDuration\nFROM SessionLevelData\nWHERE appPauseTime > 0 AND appStartTime >= ? AND appStartTime < ?\nGROUP BY (appStartTime / 86400)\nORDER BY (appStartTime / 86400) DESC\nLIMIT ?", mapper, 3, statement -> { statement.bindLong(0, fromTimestamp); statement.bindLong(1, toTimestamp); statement.bindLong(2, dayCount); return Unit.INSTANCE; });
        }

        public final long getDayCount() {
            return this.dayCount;
        }

        public final long getFromTimestamp() {
            return this.fromTimestamp;
        }

        public final long getToTimestamp() {
            return this.toTimestamp;
        }

        @Override
        public void addListener(@NotNull app.cash.sqldelight.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().addListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        public void removeListener(@NotNull app.cash.sqldelight.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().removeListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        @NotNull
        public String toString() {
            return "SessionLevelData.sq:getMaxSessionDurationPerDay";
        }
    }
}
