package analytics2;

import kotlin.jvm.functions.Function6;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds ImpressionLevelData from six values, and all variants map the same way. The parameters
 * are declared nullable, but each one is unboxed, so any null throws NullPointerException.
 */
public final class LifetimeMapperFactory implements Function6<Long, Long, Long, Double, Long, Double, ImpressionLevelData> {
  public final int variant;

  public LifetimeMapperFactory(int variant) {
    this.variant = variant;
  }

  @Override
  @NotNull
  public ImpressionLevelData invoke(@Nullable Long p1, @Nullable Long p2, @Nullable Long p3,
      @Nullable Double p4, @Nullable Long p5, @Nullable Double p6) {
    switch (variant) {
      default:
        return new ImpressionLevelData(p1.longValue(), p2.longValue(), p3.longValue(), p4.doubleValue(), p5.longValue(), p6.doubleValue());
      case 1:
        return new ImpressionLevelData(p1.longValue(), p2.longValue(), p3.longValue(), p4.doubleValue(), p5.longValue(), p6.doubleValue());
      case 2:
        return new ImpressionLevelData(p1.longValue(), p2.longValue(), p3.longValue(), p4.doubleValue(), p5.longValue(), p6.doubleValue());
    }
  }
}
