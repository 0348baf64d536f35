package analytics2;

import binding.LongIntBinder;

import app.dispatch2.BinderAction;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import mapping.CursorMapperAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Queries over the SessionLevelData table. Every read query listens on the whole table, so any
 * insert or delete there re-runs it. Each write passes the same identifier to execute and to
 * notifyQueries; change both together.
 */
public final class SessionLevelQueries extends f0.TransacterImpl {
    public SessionLevelQueries(@NotNull g0.SqlDriver driver) {
        super(driver);
    }

    @NotNull
    public final <T> f0.Query get(long count, @NotNull Function4<? super Long, ? super Long, ? super Long, ? super Long, ? extends T> mapper) {
        return new SessionListQuery(count, new BinderAction(mapper, 29));
    }

    @NotNull
    public final f0.Query get(long count) {
        return get(count, new com.renlarix.sdk.b_2(1));
    }

    /**
     * Counts distinct days holding at least one finished session (appPauseTime > 0) that started
     * in [startDate, endDate). A day is appStartTime / 86400, so timestamps are treated as
     * seconds. For example, 86400 and 172799 both give day 1, while 172800 gives day 2.
     */
    @NotNull
    public final f0.Query getDistinctDayCountInRange(long startDate, long endDate) {
        return new DistinctDayCountQuery(startDate, endDate, new ErrorMapperDispatcher(1));
    }

    @NotNull
    public final <T> f0.Query getMaxSessionDurationPerDay(long startDate, long endDate, long dayCount, @NotNull Function1<? super Long, ? extends T> mapper) {
        return new MaxSessionDurationQuery(startDate, endDate, dayCount, new CursorMapperAdapter(4, mapper));
    }

    @NotNull
    public final f0.Query getMaxSessionDurationPerDay(long startDate, long endDate, long dayCount) {
        return getMaxSessionDurationPerDay(startDate, endDate, dayCount, new ErrorMapperDispatcher(4));
    }

    public final void insert(long appStartTime, long appPauseTime, long timeSpentOnAds, long softLaunch) {
        // Placeholders bind in the listed column order: start, pause, ads time, softLaunch.
        getDriver().execute(-282203029, "INSERT INTO SessionLevelData (appStartTime, appPauseTime, timeSpentOnAds, softLaunch)\nVALUES (?, ?, ?, ?)", 4, new SessionInsertBinder(appStartTime, appPauseTime, timeSpentOnAds, softLaunch));
        notifyQueries(-282203029, new ErrorMapperDispatcher(2));
    }

    public final void deletePreviousData(long appStartTime) {
        // The comparison is strict: a row whose appStartTime equals the argument is kept.
        getDriver().execute(-942036162, "DELETE FROM SessionLevelData\nWHERE appStartTime < ?", 1, new LongIntBinder(appStartTime, 5));
        notifyQueries(-942036162, new ErrorMapperDispatcher(3));
    }

    public final class SessionListQuery extends f0.Query {
        public final long value;

        public SessionListQuery(long value, Function1<? super g0.SqlCursor, Object> mapper) {
            super(mapper);
            this.value = value;
        }

        @Override
        @NotNull
        public <R> g0.QueryResult execute(@NotNull Function1<? super g0.SqlCursor, ? extends g0.QueryResult> mapper) {
            // The only placeholder is the LIMIT, taken from value.
            return SessionLevelQueries.this.getDriver().executeQuery(-871230748, "SELECT * FROM SessionLevelData\nORDER BY appStartTime DESC\nLIMIT ?", mapper, 1, new LambdaDispatcher(this, 2));
        }

        public final long getValue() {
            return this.value;
        }

        @Override
        public void addListener(@NotNull f0.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().addListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        public void removeListener(@NotNull f0.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().removeListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        @NotNull
        public String toString() {
            return "SessionLevelData.sq:get";
        }
    }

    public final class DistinctDayCountQuery extends f0.Query {
        public final long fromTimestamp;
        public final long toTimestamp;

        public DistinctDayCountQuery(long fromTimestamp, long toTimestamp, Function1<? super g0.SqlCursor, Object> mapper) {
            super(mapper);
            this.fromTimestamp = fromTimestamp;
            this.toTimestamp = toTimestamp;
        }

        @Override // f0.Query
        @NotNull
        public <R> g0.QueryResult execute(@NotNull Function1<? super g0.SqlCursor, ? extends g0.QueryResult> mapper) {
            // Two placeholders in order: the inclusive lower bound and the exclusive upper bound.
            // Rows with appPauseTime 0 are left out, so an unfinished session adds no day.
            return SessionLevelQueries.this.getDriver().executeQuery(192853669, "SELECT COUNT(*) AS dayCount FROM (\n    SELECT DISTINCT (appStartTime / 86400) AS dayKey\n    FROM SessionLevelData\n    WHERE appPauseTime > 0 AND appStartTime >= ? AND appStartTime < ?\n)", mapper, 2, new LambdaDispatcher(this, 0));
        }

        public final long getFromTimestamp() {
            return this.fromTimestamp;
        }

        public final long getToTimestamp() {
            return this.toTimestamp;
        }

        @Override
        public void addListener(@NotNull f0.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().addListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        public void removeListener(@NotNull f0.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().removeListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        @NotNull
        public String toString() {
            return "SessionLevelData.sq:getDistinctDayCountInRange";
        }
    }

    public final class MaxSessionDurationQuery extends f0.Query {
        public final long dayCount;
        public final long fromTimestamp;
        public final long toTimestamp;

        public MaxSessionDurationQuery(long fromTimestamp, long toTimestamp, long dayCount, Function1<? super g0.SqlCursor, Object> mapper) {
            super(mapper);
            this.fromTimestamp = fromTimestamp;
            this.toTimestamp = toTimestamp;
            this.dayCount = dayCount;
        }

        @Override // f0.Query
        @NotNull
        public <R> g0.QueryResult execute(@NotNull Function1<? super g0.SqlCursor, ? extends g0.QueryResult> mapper) {
            // Three placeholders in order: lower bound, upper bound and the day limit. The
            // grouping and the ordering use the same day key, so LIMIT keeps the most recent days.
            return SessionLevelQueries.this.getDriver().executeQuery(-1511444439, "SELECT MAX(appPauseTime - appStartTime) AS maxDuration\nFROM SessionLevelData\nWHERE appPauseTime > 0 AND appStartTime >= ? AND appStartTime < ?\nGROUP BY (appStartTime / 86400)\nORDER BY (appStartTime / 86400) DESC\nLIMIT ?", mapper, 3, new LambdaDispatcher(this, 1));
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
        public void addListener(@NotNull f0.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().addListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        public void removeListener(@NotNull f0.Query.Listener listener) {
            SessionLevelQueries.this.getDriver().removeListener(new String[]{"SessionLevelData"}, listener);
        }

        @Override
        @NotNull
        public String toString() {
            return "SessionLevelData.sq:getMaxSessionDurationPerDay";
        }
    }
}
