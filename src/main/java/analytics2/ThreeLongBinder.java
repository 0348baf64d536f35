/*
 * Binds three longs into a prepared statement (end time at index 0, start time at 1 and ad type at
 * 2) and returns Unit.
 */
package analytics2;

import app.cash.sqldelight.db.SqlPreparedStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class ThreeLongBinder implements Function1 {
  public final long adType;

  public final long endTime;

  public final long startTime;

  public ThreeLongBinder(long endTime, long startTime, long adType) {
    this.endTime = endTime;
    this.startTime = startTime;
    this.adType = adType;
  }

  @Override
  @NotNull
  public Object invoke(@NotNull Object receiver) {
    SqlPreparedStatement statement = (SqlPreparedStatement) receiver;
    // The end time is bound before the start time, so the statement must place its end-time
    // placeholder first.
    statement.bindLong(0, endTime);
    statement.bindLong(1, startTime);
    statement.bindLong(2, adType);
    return Unit.INSTANCE;
  }
}
