/*
 * Adapts many one-argument callbacks into a single Function1 whose int kind decides what to do
 * with the captured object and the argument. Kinds 3 and 4 cancel one captured ReceiveChannel or
 * an array of them, using the argument as the cause. Kinds 7 to 16 and 18 to 28 copy fields of a
 * captured query object into an SqlPreparedStatement by zero-based index. Kind 17 and each kind
 * without its own case read one SqlCursor row and hand its columns to a captured mapper. The
 * captured object is cast only when invoke runs, so if its type does not match the kind, that
 * branch throws ClassCastException.
 */
package app.dispatch2;

import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.ReceiveChannel;


import analytics2.AdUnitDataQueries;
import analytics2.AggregatedGameDataQueries;
import analytics2.AggregatedImpressionDataQueries;
import analytics2.ImpressionLevelQueries;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;


/**
 * Both fields are final and set only in the constructor, so each instance keeps one behaviour for
 * every call to invoke.
 */
public final class BinderAction implements Function1 {
    /**
     * Selects the branch in invoke; kinds with no case of their own are listed at the default
     * branch.
     */
    public final int kind;
    /**
     * Depending on kind this is a channel, a channel array, a query object, a Function3 or a
     * Function4.
     */
    public final Object captured;

    /**
     * Takes the captured object first and the kind second, the reverse of the field order.
     */
    public BinderAction(Object captured, int kind) {
        this.kind = kind;
        this.captured = captured;
    }

    /**
     * The argument's type also depends on kind: a Throwable for the channel kinds, an
     * SqlPreparedStatement for the binding kinds and an SqlCursor for the mapping kinds. Binding
     * kinds return Unit, while mapping kinds return whatever the mapper returns.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 3:
                // Passes the argument straight through as the cancellation cause of the single
                // captured channel.
                ChannelsKt.cancelConsumed((ReceiveChannel) this.captured, (Throwable) obj);
                return Unit.INSTANCE;
            case 4: {
                ReceiveChannel[] channels = (ReceiveChannel[]) this.captured;
                Throwable cause = (Throwable) obj;
                // Holds the first exception raised by any channel, so cancelling carries on across
                // the whole array instead of stopping at the first failure.
                Throwable failure = null;
                // With an empty array the loop does nothing and the branch returns Unit.
                for (ReceiveChannel channel : channels) {
                    try {
                        ChannelsKt.cancelConsumed(channel, cause);
                    } catch (Throwable throwable) {
                        if (failure == null) {
                            failure = throwable;
                        } else {
                            // Later failures are attached to the first as suppressed exceptions.
                            // For example, if the second and third of three channels throw, the
                            // second's exception is rethrown with the third's suppressed on it.
                            ExceptionsKt.addSuppressed(failure, throwable);
                        }
                    }
                }
                if (failure != null) {
                    // sneakyThrow throws by itself, so this throw never runs. It lets the compiler
                    // see the branch end, and the collected throwable propagates unwrapped,
                    // whether checked or not.
                    throw sneakyThrow(failure);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                // Binds the ad unit name at index 0 and value_ at index 1; this order must match
                // the placeholders of the statement this binder is paired with.
                AdUnitDataQueries.AdUnitGetDataQuery query = (AdUnitDataQueries.AdUnitGetDataQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                // getClass acts as a null check: a null statement fails here with
                // NullPointerException before any parameter is bound. Every binding branch below
                // does the same.
                statement.getClass();
                statement.bindString(0, query.adUnitName);
                statement.bindLong(1, Long.valueOf(query.value_));
                return Unit.INSTANCE;
            }
            case 8: {
                AdUnitDataQueries.AdUnitGetQuery query = (AdUnitDataQueries.AdUnitGetQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // The query's value is the only parameter, at index 0.
                statement.bindLong(0, Long.valueOf(query.value));
                return Unit.INSTANCE;
            }
            case 9: {
                AdUnitDataQueries.AdUnitSelectByAdUnitAndDayQuery query = (AdUnitDataQueries.AdUnitSelectByAdUnitAndDayQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // Same two bindings as kind 7, name then value_, taken from a different query
                // class.
                statement.bindString(0, query.adUnitName);
                statement.bindLong(1, Long.valueOf(query.value_));
                return Unit.INSTANCE;
            }
            case 10: {
                AdUnitDataQueries.AdUnitSelectByAdUnitQuery query = (AdUnitDataQueries.AdUnitSelectByAdUnitQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // The name is the only parameter here.
                statement.bindString(0, query.adUnitName);
                return Unit.INSTANCE;
            }
            case 11: {
                AdUnitDataQueries.AdUnitSelectByDateRangeQuery query = (AdUnitDataQueries.AdUnitSelectByDateRangeQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // midNightTimeStamp and midNightTimeStamp_ fill indices 0 and 1 in that order;
                // swapping the lines would swap the two values the statement receives.
                statement.bindLong(0, Long.valueOf(query.midNightTimeStamp));
                statement.bindLong(1, Long.valueOf(query.midNightTimeStamp_));
                return Unit.INSTANCE;
            }
            case 12: {
                AggregatedGameDataQueries.AggregatedGameGetDataQuery query = (AggregatedGameDataQueries.AggregatedGameGetDataQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // Mixes types by position: a long at index 0 and the puzzle type string at index
                // 1.
                statement.bindLong(0, Long.valueOf(query.startTimeStamp));
                statement.bindString(1, query.puzzleType);
                return Unit.INSTANCE;
            }
            case 13: {
                AggregatedGameDataQueries.AggregatedGameLastDauDayQuery query = (AggregatedGameDataQueries.AggregatedGameLastDauDayQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                statement.bindLong(0, Long.valueOf(query.midNightTimeStamp));
                return Unit.INSTANCE;
            }
            case 14: {
                AggregatedGameDataQueries.AggregatedGameLatestNDaysQuery query = (AggregatedGameDataQueries.AggregatedGameLatestNDaysQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                statement.bindLong(0, Long.valueOf(query.startTimeStamp));
                statement.bindLong(1, Long.valueOf(query.endTimeStamp));
                // puzzleType is bound twice, at indices 2 and 3, so the statement takes the same
                // value in two placeholders after the two timestamps. Dropping one bind would
                // leave index 3 without a value from this binder.
                statement.bindString(2, query.puzzleType);
                statement.bindString(3, query.puzzleType);
                return Unit.INSTANCE;
            }
            case 15: {
                AggregatedGameDataQueries.AggregatedGameGetQuery query = (AggregatedGameDataQueries.AggregatedGameGetQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                statement.bindLong(0, Long.valueOf(query.value));
                return Unit.INSTANCE;
            }
            case 16: {
                AggregatedGameDataQueries.AggregatedGameRecentDataQuery query = (AggregatedGameDataQueries.AggregatedGameRecentDataQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                statement.bindLong(0, Long.valueOf(query.midNightTimeStamp));
                return Unit.INSTANCE;
            }
            case 17: {
                Function3 mapper = (Function3) this.captured;
                app.cash.sqldelight.db.SqlCursor cursor = (app.cash.sqldelight.db.SqlCursor) obj;
                // Reads column 0 as a double and columns 1 and 2 as longs, with no null check on
                // any of them, and returns the mapper's result as this call's result.
                return mapper.invoke(cursor.getDouble(0), cursor.getLong(1), cursor.getLong(2));
            }
            case 18: {
                AggregatedImpressionDataQueries.SelectByKeyQuery query = (AggregatedImpressionDataQueries.SelectByKeyQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // Five parameters in this order: the timestamp, adType, gamePlacement and
                // mediationSource as longs, then the ad unit name as a string at index 4.
                statement.bindLong(0, Long.valueOf(query.midNightTimeStamp));
                statement.bindLong(1, Long.valueOf(query.adType));
                statement.bindLong(2, Long.valueOf(query.gamePlacement));
                statement.bindLong(3, Long.valueOf(query.mediationSource));
                statement.bindString(4, query.adUnitName);
                return Unit.INSTANCE;
            }
            case 19: {
                AggregatedImpressionDataQueries.SelectRangeQuery query = (AggregatedImpressionDataQueries.SelectRangeQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // adType, gamePlacement and mediationSource each fill two neighbouring indices
                // (0–1, 2–3, 4–5), then the start and end timestamps go to 6 and 7. Adding or
                // removing a placeholder in the statement shifts every later index.
                statement.bindLong(0, Long.valueOf(query.adType));
                statement.bindLong(1, Long.valueOf(query.adType));
                statement.bindLong(2, Long.valueOf(query.gamePlacement));
                statement.bindLong(3, Long.valueOf(query.gamePlacement));
                statement.bindLong(4, Long.valueOf(query.mediationSource));
                statement.bindLong(5, Long.valueOf(query.mediationSource));
                statement.bindLong(6, Long.valueOf(query.midNightTimeStampStart));
                statement.bindLong(7, Long.valueOf(query.midNightTimeStampEnd));
                return Unit.INSTANCE;
            }
            case 20: {
                AggregatedImpressionDataQueries.SelectLifetimeQuery query = (AggregatedImpressionDataQueries.SelectLifetimeQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // Same paired layout as kind 19 for indices 0 to 5, without the timestamp pair.
                statement.bindLong(0, Long.valueOf(query.adType));
                statement.bindLong(1, Long.valueOf(query.adType));
                statement.bindLong(2, Long.valueOf(query.gamePlacement));
                statement.bindLong(3, Long.valueOf(query.gamePlacement));
                statement.bindLong(4, Long.valueOf(query.mediationSource));
                statement.bindLong(5, Long.valueOf(query.mediationSource));
                return Unit.INSTANCE;
            }
            case 21: {
                AggregatedImpressionDataQueries.SelectLimitQuery query = (AggregatedImpressionDataQueries.SelectLimitQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // The limit alone, at index 0.
                statement.bindLong(0, Long.valueOf(query.limit));
                return Unit.INSTANCE;
            }
            case 22: {
                ImpressionLevelQueries.ImpressionQuery query = (ImpressionLevelQueries.ImpressionQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // Unlike the paired kinds, each filter is bound once here, with timeStamp last at
                // index 3.
                statement.bindLong(0, Long.valueOf(query.adType));
                statement.bindLong(1, Long.valueOf(query.gamePlacement));
                statement.bindLong(2, Long.valueOf(query.mediationSource));
                statement.bindLong(3, Long.valueOf(query.timeStamp));
                return Unit.INSTANCE;
            }
            case 23: {
                ImpressionLevelQueries.ImpsCountSinceTimeStampQuery query = (ImpressionLevelQueries.ImpsCountSinceTimeStampQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                statement.bindLong(0, Long.valueOf(query.adType));
                statement.bindLong(1, Long.valueOf(query.adType));
                statement.bindLong(2, Long.valueOf(query.gamePlacement));
                statement.bindLong(3, Long.valueOf(query.gamePlacement));
                statement.bindLong(4, Long.valueOf(query.mediationSource));
                statement.bindLong(5, Long.valueOf(query.mediationSource));
                // timeStamp takes index 6, after the three doubled filters at 0 to 5.
                statement.bindLong(6, Long.valueOf(query.timeStamp));
                return Unit.INSTANCE;
            }
            case 24: {
                ImpressionLevelQueries.NImpressionRevenueAverageQuery query = (ImpressionLevelQueries.NImpressionRevenueAverageQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                statement.bindLong(0, Long.valueOf(query.adType));
                statement.bindLong(1, Long.valueOf(query.adType));
                statement.bindLong(2, Long.valueOf(query.gamePlacement));
                statement.bindLong(3, Long.valueOf(query.gamePlacement));
                statement.bindLong(4, Long.valueOf(query.mediationSource));
                statement.bindLong(5, Long.valueOf(query.mediationSource));
                // The limit at index 6 follows the three doubled filters; kind 25 binds the same
                // layout from a different query class.
                statement.bindLong(6, Long.valueOf(query.limit));
                return Unit.INSTANCE;
            }
            case 25: {
                ImpressionLevelQueries.NImpressionsOfTypeQuery query = (ImpressionLevelQueries.NImpressionsOfTypeQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                statement.bindLong(0, Long.valueOf(query.adType));
                statement.bindLong(1, Long.valueOf(query.adType));
                statement.bindLong(2, Long.valueOf(query.gamePlacement));
                statement.bindLong(3, Long.valueOf(query.gamePlacement));
                statement.bindLong(4, Long.valueOf(query.mediationSource));
                statement.bindLong(5, Long.valueOf(query.mediationSource));
                statement.bindLong(6, Long.valueOf(query.limit));
                return Unit.INSTANCE;
            }
            case 26: {
                ImpressionLevelQueries.ParameterizedAverageRevenueQuery query = (ImpressionLevelQueries.ParameterizedAverageRevenueQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                statement.bindLong(0, Long.valueOf(query.adType));
                statement.bindLong(1, Long.valueOf(query.adType));
                statement.bindLong(2, Long.valueOf(query.gamePlacement));
                statement.bindLong(3, Long.valueOf(query.gamePlacement));
                statement.bindLong(4, Long.valueOf(query.mediationSource));
                statement.bindLong(5, Long.valueOf(query.mediationSource));
                statement.bindLong(6, Long.valueOf(query.limit));
                // minImps and useMultiplier extend the kind 24 layout with indices 7 and 8, giving
                // nine parameters in all.
                statement.bindLong(7, Long.valueOf(query.minImps));
                statement.bindLong(8, Long.valueOf(query.useMultiplier));
                return Unit.INSTANCE;
            }
            case 27: {
                ImpressionLevelQueries.AllImpressionsQuery query = (ImpressionLevelQueries.AllImpressionsQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // The limit only, like kind 21.
                statement.bindLong(0, Long.valueOf(query.limit));
                return Unit.INSTANCE;
            }
            case 28: {
                ImpressionLevelQueries.RecordCountQuery query = (ImpressionLevelQueries.RecordCountQuery) this.captured;
                app.cash.sqldelight.db.SqlPreparedStatement statement = (app.cash.sqldelight.db.SqlPreparedStatement) obj;
                statement.getClass();
                // Binds only the six doubled filter values at indices 0 to 5, like kind 20, but
                // from an impression query class.
                statement.bindLong(0, Long.valueOf(query.adType));
                statement.bindLong(1, Long.valueOf(query.adType));
                statement.bindLong(2, Long.valueOf(query.gamePlacement));
                statement.bindLong(3, Long.valueOf(query.gamePlacement));
                statement.bindLong(4, Long.valueOf(query.mediationSource));
                statement.bindLong(5, Long.valueOf(query.mediationSource));
                return Unit.INSTANCE;
            }
            default: {
                // Reached for kinds 0, 1, 2, 5 and 6, for any kind above 28 and for negative
                // kinds. Each of these must capture a Function4 and receive a cursor.
                Function4 mapper = (Function4) this.captured;
                app.cash.sqldelight.db.SqlCursor cursor = (app.cash.sqldelight.db.SqlCursor) obj;
                // If the value read from column 0 or column 3 is null, getClass throws
                // NullPointerException. Columns 1 and 2 are passed on without that check.
                Long first = cursor.getLong(0);
                first.getClass();
                Long second = cursor.getLong(1);
                Long third = cursor.getLong(2);
                Long fourth = cursor.getLong(3);
                fourth.getClass();
                // The mapper receives the four column values as boxed Longs in column order, and
                // its return value becomes invoke's result.
                return mapper.invoke(first, second, third, fourth);
            }
        }
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the throwable
        // leaves unchanged; the declared RuntimeException is never actually returned.
        throw (T) thrown;
    }
}
