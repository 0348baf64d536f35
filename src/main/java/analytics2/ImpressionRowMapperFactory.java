/*
 * Default row mapper that turns the eight column values of an AggregatedImpressionData row into an
 * AggregatedImpressionData object. AggregatedImpressionDataQueries passes variant 2 for getData, 0
 * for getLatestNDaysData and 1 for get.
 */
package analytics2;

import kotlin.jvm.functions.Function8;

import org.jetbrains.annotations.NotNull;

public final class ImpressionRowMapperFactory implements Function8<Long, Long, Long, Long, String, Double, Long, Long, AggregatedImpressionData> {
  public final int variant;

  public ImpressionRowMapperFactory(int variant) {
    this.variant = variant;
  }

  @Override
  @NotNull
  public AggregatedImpressionData invoke(@NotNull Long midNightTimeStamp, @NotNull Long adType,
      @NotNull Long gamePlacement, @NotNull Long mediationSource, @NotNull String adUnitName,
      @NotNull Double revenueSum, @NotNull Long countOfImpressions, @NotNull Long clicks) {
    // Every variant builds the same object, unboxing each argument in column order, so the variant
    // never changes the result. Unboxing a null argument would throw NullPointerException.
    switch (variant) {
      default:
        return new AggregatedImpressionData(midNightTimeStamp.longValue(), adType.longValue(), gamePlacement.longValue(), mediationSource.longValue(), adUnitName, revenueSum.doubleValue(), countOfImpressions.longValue(), clicks.longValue());
      case 1:
        return new AggregatedImpressionData(midNightTimeStamp.longValue(), adType.longValue(), gamePlacement.longValue(), mediationSource.longValue(), adUnitName, revenueSum.doubleValue(), countOfImpressions.longValue(), clicks.longValue());
      case 2:
        return new AggregatedImpressionData(midNightTimeStamp.longValue(), adType.longValue(), gamePlacement.longValue(), mediationSource.longValue(), adUnitName, revenueSum.doubleValue(), countOfImpressions.longValue(), clicks.longValue());
    }
  }
}
