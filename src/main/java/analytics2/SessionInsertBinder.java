/*
 * Holds four long values and, when invoked with an SqlPreparedStatement, binds them to parameters
 * 0 through 3 in field order, which fills the four placeholders of the SessionLevelData insert in
 * SessionLevelQueries.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SessionInsertBinder implements Function1 {
    public final long startTime;
    public final long pauseTime;
    public final long timeSpentOnAds;
    public final long softLaunch;

    public SessionInsertBinder(long startTime, long pauseTime, long timeSpentOnAds, long softLaunch) {
        this.startTime = startTime;
        this.pauseTime = pauseTime;
        this.timeSpentOnAds = timeSpentOnAds;
        this.softLaunch = softLaunch;
    }

    @Override
    public Object invoke(Object obj) {
        app.cash.sqldelight.db.SqlPreparedStatement it = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
        // Indexes start at 0, and the order must match the INSERT column list appStartTime,
        // appPauseTime, timeSpentOnAds, softLaunch.
        it.bindLong(0, this.startTime);
        it.bindLong(1, this.pauseTime);
        it.bindLong(2, this.timeSpentOnAds);
        it.bindLong(3, this.softLaunch);
        return Unit.INSTANCE;
    }
}
