/*
 * Fills the eight placeholders of the impression insert and increment statements from values
 * captured at construction. AggregatedImpressionDataQueries creates one per statement run, with
 * variant 0 for insert and 1 for incrementData, and the driver calls invoke with the prepared
 * statement.
 */
package analytics2;

import app.cash.sqldelight.db.SqlPreparedStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class ImpressionParamsBinder implements Function1 {
  public final String adUnitName;

  public final long adType;

  public final long clicks;

  public final long countOfImpressions;

  public final long gamePlacement;

  public final long mediationSource;

  public final long midNightTimeStamp;

  // Selects the query this binder was created for; every variant binds the same way.
  public final int variant;

  public final double revenueSum;

  /**
   * Constructor parameters follow the statement's column order, not the order in which the fields
   * are declared.
   */
  public ImpressionParamsBinder(double revenueSum, long countOfImpressions, long clicks,
      long midNightTimeStamp, long adType, long gamePlacement, long mediationSource,
      String adUnitName, int variant) {
    this.variant = variant;
    this.revenueSum = revenueSum;
    this.countOfImpressions = countOfImpressions;
    this.clicks = clicks;
    this.midNightTimeStamp = midNightTimeStamp;
    this.adType = adType;
    this.gamePlacement = gamePlacement;
    this.mediationSource = mediationSource;
    this.adUnitName = adUnitName;
  }

  @Override
  @NotNull
  public Object invoke(@NotNull Object receiver) {
    SqlPreparedStatement statement = (SqlPreparedStatement) receiver;
    switch (variant) {
      case 0:
        // Revenue is the only double, the ad unit name is bound as a string at index 7, and the
        // rest are longs. Both statements list the three amounts before the five key values, which
        // lets one order serve both.
        statement.bindDouble(0, revenueSum);
        statement.bindLong(1, countOfImpressions);
        statement.bindLong(2, clicks);
        statement.bindLong(3, midNightTimeStamp);
        statement.bindLong(4, adType);
        statement.bindLong(5, gamePlacement);
        statement.bindLong(6, mediationSource);
        statement.bindString(7, adUnitName);
        return Unit.INSTANCE;
      default:
        statement.bindDouble(0, revenueSum);
        statement.bindLong(1, countOfImpressions);
        statement.bindLong(2, clicks);
        statement.bindLong(3, midNightTimeStamp);
        statement.bindLong(4, adType);
        statement.bindLong(5, gamePlacement);
        statement.bindLong(6, mediationSource);
        statement.bindString(7, adUnitName);
        return Unit.INSTANCE;
    }
  }
}
