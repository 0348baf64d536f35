/*
 * Reads columns 0 to 4 of the current cursor row and passes them to a five-argument factory, with
 * variant choosing the column types and which columns must be non-null. Variants 0 to 4 read a
 * String and then four Longs. Variants 5, 6 and 7, and every other value, read a Long, a String
 * and three Longs, the same layouts that SessionRowFactory casts for matching variant numbers.
 */
package analytics2;


import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.internal.Intrinsics;

public final class SessionRowMapper implements Function1 {
    /**
     * Picks the branch; values outside 0 to 7 go to default.
     */
    public final int variant;
    /**
     * Receives the five column values in cursor order; its result is returned unchanged.
     */
    public final Function5 factory;

    public SessionRowMapper(Function5 factory, int variant) {
        this.variant = variant;
        this.factory = factory;
    }

    @Override
    public final Object invoke(Object obj) {
        // Throws ClassCastException if invoked with anything but an SqlCursor; the cursor is read
        // at its current row and is not advanced here.
        app.cash.sqldelight.db.SqlCursor cursor = (app.cash.sqldelight.db.SqlCursor) obj;
        switch (this.variant) {
            case 0: {
                String text = cursor.getString(0);
                // Column 0 must be non-null, and checkNotNull throws before the factory runs.
                // Columns 1 to 4 are passed on even when null, so a factory that unboxes them, as
                // SessionRowFactory does, throws at that point.
                Intrinsics.checkNotNull(text);
                Long first = cursor.getLong(1);
                Long second = cursor.getLong(2);
                Long third = cursor.getLong(3);
                // The fifth column is read inline and is likewise unchecked.
                return this.factory.invoke(text, first, second, third, cursor.getLong(4));
            }
            case 1: {
                String text = cursor.getString(0);
                Intrinsics.checkNotNull(text);
                Long first = cursor.getLong(1);
                Long second = cursor.getLong(2);
                Long third = cursor.getLong(3);
                return this.factory.invoke(text, first, second, third, cursor.getLong(4));
            }
            case 2: {
                String text = cursor.getString(0);
                Intrinsics.checkNotNull(text);
                Long first = cursor.getLong(1);
                Long second = cursor.getLong(2);
                Long third = cursor.getLong(3);
                return this.factory.invoke(text, first, second, third, cursor.getLong(4));
            }
            case 3: {
                String text = cursor.getString(0);
                Intrinsics.checkNotNull(text);
                Long first = cursor.getLong(1);
                Long second = cursor.getLong(2);
                Long third = cursor.getLong(3);
                return this.factory.invoke(text, first, second, third, cursor.getLong(4));
            }
            case 4: {
                String text = cursor.getString(0);
                Intrinsics.checkNotNull(text);
                Long first = cursor.getLong(1);
                Long second = cursor.getLong(2);
                Long third = cursor.getLong(3);
                return this.factory.invoke(text, first, second, third, cursor.getLong(4));
            }
            // Columns 0, 1 and 2 are checked here, while columns 3 and 4 pass through unchecked.
            case 5: {
                Long first = cursor.getLong(0);
                Intrinsics.checkNotNull(first);
                String text = cursor.getString(1);
                Intrinsics.checkNotNull(text);
                Long second = cursor.getLong(2);
                Intrinsics.checkNotNull(second);
                Long third = cursor.getLong(3);
                return this.factory.invoke(first, text, second, third, cursor.getLong(4));
            }
            case 6: {
                Long first = cursor.getLong(0);
                Intrinsics.checkNotNull(first);
                String text = cursor.getString(1);
                Intrinsics.checkNotNull(text);
                Long second = cursor.getLong(2);
                Intrinsics.checkNotNull(second);
                Long third = cursor.getLong(3);
                return this.factory.invoke(first, text, second, third, cursor.getLong(4));
            }
            case 7: {
                Long first = cursor.getLong(0);
                Intrinsics.checkNotNull(first);
                String text = cursor.getString(1);
                Intrinsics.checkNotNull(text);
                Long second = cursor.getLong(2);
                Intrinsics.checkNotNull(second);
                Long third = cursor.getLong(3);
                return this.factory.invoke(first, text, second, third, cursor.getLong(4));
            }
            // Applies the same checks as 5 to 7; variant 8 or -1, for example, lands here.
            default: {
                Long first = cursor.getLong(0);
                Intrinsics.checkNotNull(first);
                String text = cursor.getString(1);
                Intrinsics.checkNotNull(text);
                Long second = cursor.getLong(2);
                Intrinsics.checkNotNull(second);
                Long third = cursor.getLong(3);
                return this.factory.invoke(first, text, second, third, cursor.getLong(4));
            }
        }
    }
}
