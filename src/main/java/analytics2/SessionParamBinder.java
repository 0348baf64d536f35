/*
 * Binds one string and four longs to a five-placeholder prepared statement, in an order set by the
 * constructor that built the binder. Each constructor puts the String parameter at a different
 * position and records that choice in variant. invoke switches on variant and binds the values in
 * exactly that constructor's parameter order, so the String's constructor position is its bind
 * index plus one.
 */
package analytics2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SessionParamBinder implements Function1 {
    /**
     * Set only by the constructors to 0, 1, 2 or 3; it selects which bind index receives text.
     */
    public final int variant;
    public final long pauseTime;
    public final long softLaunch;
    public final long startTime;
    public final String text;
    public final long timeSpentOnAds;

    /**
     * String last: variant 2, so text is bound at index 4.
     */
    public SessionParamBinder(long startTime, long pauseTime, long timeSpentOnAds, long softLaunch, String text) {
        this.variant = 2;
        this.startTime = startTime;
        this.pauseTime = pauseTime;
        this.timeSpentOnAds = timeSpentOnAds;
        this.softLaunch = softLaunch;
        this.text = text;
    }

    /**
     * String fourth: variant 0, so text is bound at index 3.
     */
    public SessionParamBinder(long startTime, long pauseTime, long timeSpentOnAds, String text, long softLaunch) {
        this.variant = 0;
        this.startTime = startTime;
        this.pauseTime = pauseTime;
        this.timeSpentOnAds = timeSpentOnAds;
        this.text = text;
        this.softLaunch = softLaunch;
    }

    /**
     * String second: variant 3, which the default branch handles, so text is bound at index 1.
     */
    public SessionParamBinder(long startTime, String text, long pauseTime, long timeSpentOnAds, long softLaunch) {
        this.variant = 3;
        this.startTime = startTime;
        this.text = text;
        this.pauseTime = pauseTime;
        this.timeSpentOnAds = timeSpentOnAds;
        this.softLaunch = softLaunch;
    }

    /**
     * String first: variant 1, so text is bound at index 0.
     */
    public SessionParamBinder(String text, long startTime, long pauseTime, long timeSpentOnAds, long softLaunch) {
        this.variant = 1;
        this.text = text;
        this.startTime = startTime;
        this.pauseTime = pauseTime;
        this.timeSpentOnAds = timeSpentOnAds;
        this.softLaunch = softLaunch;
    }

    @Override
    public final Object invoke(Object p1) {
        // Each branch casts the argument to SqlPreparedStatement, so any other argument throws
        // ClassCastException, and each returns Unit.INSTANCE as the Function1 result.
        switch (this.variant) {
            case 0: {
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) p1;
                statement.bindLong(0, this.startTime);
                statement.bindLong(1, this.pauseTime);
                statement.bindLong(2, this.timeSpentOnAds);
                statement.bindString(3, this.text);
                statement.bindLong(4, this.softLaunch);
                return Unit.INSTANCE;
            }
            case 1: {
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) p1;
                statement.bindString(0, this.text);
                statement.bindLong(1, this.startTime);
                statement.bindLong(2, this.pauseTime);
                statement.bindLong(3, this.timeSpentOnAds);
                statement.bindLong(4, this.softLaunch);
                return Unit.INSTANCE;
            }
            case 2: {
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) p1;
                statement.bindLong(0, this.startTime);
                statement.bindLong(1, this.pauseTime);
                statement.bindLong(2, this.timeSpentOnAds);
                statement.bindLong(3, this.softLaunch);
                statement.bindString(4, this.text);
                return Unit.INSTANCE;
            }
            // Reached by variant 3, the only value the constructors set besides 0, 1 and 2.
            default: {
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) p1;
                statement.bindLong(0, this.startTime);
                statement.bindString(1, this.text);
                statement.bindLong(2, this.pauseTime);
                statement.bindLong(3, this.timeSpentOnAds);
                statement.bindLong(4, this.softLaunch);
                return Unit.INSTANCE;
            }
        }
    }
}
