/*
 * Adapts a six-argument mapper into a Function1 over a SqlCursor. invoke reads columns 0 to 5 of
 * the current row as long, long, long, double, long, double and passes them to the mapper in that
 * order. The variant picks a branch, but every branch reads and checks the same columns, so the
 * result depends only on the mapper.
 */
package analytics2;

import app.cash.sqldelight.db.SqlCursor;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class RowMapperAdapter implements Function1 {
  public final Function6 mapper;

  public final int variant;

  public RowMapperAdapter(Function6 mapper, int variant) {
    this.variant = variant;
    this.mapper = mapper;
  }

  @Override
  @NotNull
  public Object invoke(@NotNull Object receiver) {
    Long adType;
    Long gamePlacement;
    Double multiplier;
    Long mediationSource;
    Double revenue;
    Long timeStamp;
    // Columns 0, 3, 4 and 5 go through checkNotNull, which throws at the first NULL among them.
    // Column 1 is handed to the mapper as read, null included.
    switch (variant) {
      default:
      adType = ((SqlCursor) receiver).getLong(0);
      Intrinsics.checkNotNull(adType);
      gamePlacement = ((SqlCursor) receiver).getLong(1);
      // Column 2 is passed on without a check.
      mediationSource = ((SqlCursor) receiver).getLong(2);
      revenue = ((SqlCursor) receiver).getDouble(3);
      Intrinsics.checkNotNull(revenue);
      timeStamp = ((SqlCursor) receiver).getLong(4);
      Intrinsics.checkNotNull(timeStamp);
      multiplier = ((SqlCursor) receiver).getDouble(5);
      Intrinsics.checkNotNull(multiplier);
      // The mapper's return value is passed back as is, so the result is whatever the wrapped
      // Function6 builds. LifetimeMapperFactory, for instance, has a parameter order that matches
      // these columns.
      return mapper.invoke(adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier);
      case 1:
      adType = ((SqlCursor) receiver).getLong(0);
      Intrinsics.checkNotNull(adType);
      gamePlacement = ((SqlCursor) receiver).getLong(1);
      mediationSource = ((SqlCursor) receiver).getLong(2);
      revenue = ((SqlCursor) receiver).getDouble(3);
      Intrinsics.checkNotNull(revenue);
      timeStamp = ((SqlCursor) receiver).getLong(4);
      Intrinsics.checkNotNull(timeStamp);
      multiplier = ((SqlCursor) receiver).getDouble(5);
      Intrinsics.checkNotNull(multiplier);
      return mapper.invoke(adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier);
      case 2:
      adType = ((SqlCursor) receiver).getLong(0);
      Intrinsics.checkNotNull(adType);
      gamePlacement = ((SqlCursor) receiver).getLong(1);
      mediationSource = ((SqlCursor) receiver).getLong(2);
      revenue = ((SqlCursor) receiver).getDouble(3);
      Intrinsics.checkNotNull(revenue);
      timeStamp = ((SqlCursor) receiver).getLong(4);
      Intrinsics.checkNotNull(timeStamp);
      multiplier = ((SqlCursor) receiver).getDouble(5);
      Intrinsics.checkNotNull(multiplier);
      return mapper.invoke(adType, gamePlacement, mediationSource, revenue, timeStamp, multiplier);
    }
  }
}
