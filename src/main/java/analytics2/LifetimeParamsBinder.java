/*
 * Fills the six placeholders of the lifetime insert and update statements, the three amounts first
 * and then the three ids. AggregatedImpressionDataQueries builds one per call, with variant 0 for
 * insertLifetime and 1 for updateLifetime. The ad unit name and fixed timestamp are SQL literals,
 * so they are not bound here.
 */
package analytics2;

import app.cash.sqldelight.db.SqlPreparedStatement;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class LifetimeParamsBinder implements Function1 {
  public final long adType;

  public final long clicks;

  public final long countOfImpressions;

  public final long gamePlacement;

  public final long mediationSource;

  // Selects the query this binder was created for; every variant binds the same way.
  public final int variant;

  public final double revenueSum;

  public LifetimeParamsBinder(double revenueSum, long countOfImpressions, long clicks,
      long adType, long gamePlacement, long mediationSource, int variant) {
    this.variant = variant;
    this.revenueSum = revenueSum;
    this.countOfImpressions = countOfImpressions;
    this.clicks = clicks;
    this.adType = adType;
    this.gamePlacement = gamePlacement;
    this.mediationSource = mediationSource;
  }

  @Override
  @NotNull
  public Object invoke(@NotNull Object receiver) {
    SqlPreparedStatement statement = (SqlPreparedStatement) receiver;
    switch (variant) {
      case 0:
        // Index order must match both statements, which list revenueSum, countOfImpressions and
        // clicks before adType, gamePlacement and mediationSource. Only revenue is bound as a
        // double.
        statement.bindDouble(0, revenueSum);
        statement.bindLong(1, countOfImpressions);
        statement.bindLong(2, clicks);
        statement.bindLong(3, adType);
        statement.bindLong(4, gamePlacement);
        statement.bindLong(5, mediationSource);
        return Unit.INSTANCE;
      default:
        statement.bindDouble(0, revenueSum);
        statement.bindLong(1, countOfImpressions);
        statement.bindLong(2, clicks);
        statement.bindLong(3, adType);
        statement.bindLong(4, gamePlacement);
        statement.bindLong(5, mediationSource);
        return Unit.INSTANCE;
    }
  }
}
