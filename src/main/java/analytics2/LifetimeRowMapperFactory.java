package analytics2;

import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LifetimeRowMapperFactory implements Function3<Double, Long, Long, LifetimeData> {
  @Override
  @NotNull
  public LifetimeData invoke(@Nullable Double p1, @Nullable Long p2, @Nullable Long p3) {
    return new LifetimeData(p1, p2, p3);
  }
}
