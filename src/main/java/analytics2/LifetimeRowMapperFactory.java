/*
 * Default getLifetime mapper: it packs the three possibly null sums into a GetLifetime object
 * unchanged, so a NULL from SUM over no rows reaches the result.
 */
package analytics2;

import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LifetimeRowMapperFactory implements Function3<Double, Long, Long, GetLifetime> {
  @Override
  @NotNull
  public GetLifetime invoke(@Nullable Double p1, @Nullable Long p2, @Nullable Long p3) {
    return new GetLifetime(p1, p2, p3);
  }
}
