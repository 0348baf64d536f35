/*
 * Lets one Function1 class serve many callbacks, with the mode fixed at construction picking what
 * invoke does with its argument. Some modes pass a fixed name string to the function they receive,
 * some wrap a number in MaxTimeStamp, GetLastDauDayTimeStamp or AverageImpressionRevenue, and two
 * read the first column of a cursor.
 */
package app.analytics;

import analytics2.AverageImpressionRevenue;
import analytics2.GetLastDauDayTimeStamp;
import analytics2.MaxTimeStamp;

import app.cash.sqldelight.db.SqlCursor;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Shared callback: mode selects which action is applied to the value.
public final class InitActionHandler implements Function1 {

    /**
     * Fixed per instance; values outside 8-9 and 12-28 fall to the default branch.
     */
    public final int mode;

    public InitActionHandler(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        // The argument must have the type its branch casts to, or invoke throws
        // ClassCastException.
        switch (mode) {
            case 8:
                return value;
            case 9:
                return true;
            // Modes 12-14 pass AdUnitData, 15-17 AggregatedGameData and 20-24
            // AggregatedImpressionData to the function; each returns Unit.
            case 12:
                ((Function1) value).invoke("AdUnitData");
                return Unit.INSTANCE;
            case 13:
                ((Function1) value).invoke("AdUnitData");
                return Unit.INSTANCE;
            case 14:
                ((Function1) value).invoke("AdUnitData");
                return Unit.INSTANCE;
            case 15:
                ((Function1) value).invoke("AggregatedGameData");
                return Unit.INSTANCE;
            case 16:
                ((Function1) value).invoke("AggregatedGameData");
                return Unit.INSTANCE;
            case 17:
                ((Function1) value).invoke("AggregatedGameData");
                return Unit.INSTANCE;
            case 18:
                return new MaxTimeStamp((Long) value);
            case 19:
                return new GetLastDauDayTimeStamp((Long) value);
            case 20:
                ((Function1) value).invoke("AggregatedImpressionData");
                return Unit.INSTANCE;
            case 21:
                ((Function1) value).invoke("AggregatedImpressionData");
                return Unit.INSTANCE;
            case 22:
                ((Function1) value).invoke("AggregatedImpressionData");
                return Unit.INSTANCE;
            case 23:
                ((Function1) value).invoke("AggregatedImpressionData");
                return Unit.INSTANCE;
            case 24:
                ((Function1) value).invoke("AggregatedImpressionData");
                return Unit.INSTANCE;
            case 25:
                return new AverageImpressionRevenue((Double) value);
            case 26:
                ((Function1) value).invoke("ImpressionLevelData");
                return Unit.INSTANCE;
            case 27:
                // Reads column 0 as a Long; requireNonNull throws NullPointerException when
                // getLong gives null, so null is never returned.
                return Objects.requireNonNull(((SqlCursor) value).getLong(0));
            case 28:
                return Objects.requireNonNull(((SqlCursor) value).getLong(0));
            // Repeats mode 26's behaviour for every unlisted mode, including 0-7, 10 and 11.
            default:
                ((Function1) value).invoke("ImpressionLevelData");
                return Unit.INSTANCE;
        }
    }
}
