/*
 * Binds six values into a prepared statement as a Function1 over SqlPreparedStatement and returns
 * Unit. The order is midnight timestamp, ad type and placement as longs, then revenue sum,
 * impression count and clicks, with clicks bound as a double.
 */
package analytics2;

import app.cash.sqldelight.db.SqlPreparedStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class ImpressionParamBinder implements Function1 {
  public final long adType;

  public final double clicks;

  public final long countOfImpressions;

  public final long gamePlacement;

  public final long midNightTimeStamp;

  public final double revenueSum;

  public ImpressionParamBinder(long midNightTimeStamp, long adType, long gamePlacement,
      double revenueSum, long countOfImpressions, double clicks) {
    this.midNightTimeStamp = midNightTimeStamp;
    this.adType = adType;
    this.gamePlacement = gamePlacement;
    this.revenueSum = revenueSum;
    this.countOfImpressions = countOfImpressions;
    this.clicks = clicks;
  }

  @Override
  @NotNull
  public Object invoke(@NotNull Object receiver) {
    // Indices 0 to 5 must follow the placeholder order of the statement this binder is used with.
    // Reordering the calls would put values into the wrong columns.
    SqlPreparedStatement statement = (SqlPreparedStatement) receiver;
    statement.bindLong(0, midNightTimeStamp);
    statement.bindLong(1, adType);
    statement.bindLong(2, gamePlacement);
    statement.bindDouble(3, revenueSum);
    statement.bindLong(4, countOfImpressions);
    statement.bindDouble(5, clicks);
    return Unit.INSTANCE;
  }
}
