/*
 * Maps six values (ad type, placement, mediation source, revenue, timestamp and multiplier) into
 * an ImpressionLevelData object. The variant picks a branch, but every branch builds the same
 * object.
 */
package analytics2;

import kotlin.jvm.functions.Function6;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LifetimeMapperFactory implements Function6<Long, Long, Long, Double, Long, Double, ImpressionLevelData> {
  public final int variant;

  public LifetimeMapperFactory(int variant) {
    this.variant = variant;
  }

  @Override
  @NotNull
  public ImpressionLevelData invoke(@Nullable Long adType, @Nullable Long gamePlacement, @Nullable Long mediationSource,
      @Nullable Double revenue, @Nullable Long timeStamp, @Nullable Double multiplier) {
    // The parameters are declared nullable, but each is unboxed, so any null argument throws
    // NullPointerException here.
    switch (variant) {
      default:
        return new ImpressionLevelData(adType.longValue(), gamePlacement.longValue(), mediationSource.longValue(), revenue.doubleValue(), timeStamp.longValue(), multiplier.doubleValue());
      case 1:
        return new ImpressionLevelData(adType.longValue(), gamePlacement.longValue(), mediationSource.longValue(), revenue.doubleValue(), timeStamp.longValue(), multiplier.doubleValue());
      case 2:
        return new ImpressionLevelData(adType.longValue(), gamePlacement.longValue(), mediationSource.longValue(), revenue.doubleValue(), timeStamp.longValue(), multiplier.doubleValue());
    }
  }
}
