/*
 * Adapts an eight-argument function into a cursor reader. invoke takes a SqlCursor and reads
 * columns 0 to 7 at fixed positions: six Longs, a String at 4 and a Double at 5. It then passes
 * them, in that order, to the stored Function8.
 */
package analytics2;

import app.cash.sqldelight.db.SqlCursor;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function8;

/* Reads an eight-column row from the cursor and hands the values to the wrapped function. */
public final class RowMapper implements Function1 {
    /**
     * variant only picks a branch in invoke; checked case by case, every branch performs the same
     * reads, so its value does not change the result.
     */
    public final int variant;
    public final Function8 transform;

    public RowMapper(Function8 function, int variant) {
        this.variant = variant;
        this.transform = function;
    }

    /**
     * obj must be a SqlCursor on a row; any other type fails the cast with ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0: {
                SqlCursor cursor = (SqlCursor) obj;
                Long column0 = cursor.getLong(0);
                // Calling getClass() on a null column throws NullPointerException. Columns 0, 3,
                // 4, 5, 6 and 7 must therefore hold values, while columns 1 and 2 pass on as
                // possibly-null Longs.
                column0.getClass();
                Long column1 = cursor.getLong(1);
                Long column2 = cursor.getLong(2);
                Long column3 = cursor.getLong(3);
                column3.getClass();
                String text = cursor.getString(4);
                text.getClass();
                Double amount = cursor.getDouble(5);
                amount.getClass();
                Long column6 = cursor.getLong(6);
                column6.getClass();
                Long column7 = cursor.getLong(7);
                column7.getClass();
                // Argument order equals column order, so the Function8's parameters must be
                // declared in that same sequence.
                return this.transform.invoke(column0, column1, column2, column3, text, amount, column6, column7);
            }
            case 1: {
                SqlCursor cursor = (SqlCursor) obj;
                Long column0 = cursor.getLong(0);
                column0.getClass();
                Long column1 = cursor.getLong(1);
                Long column2 = cursor.getLong(2);
                Long column3 = cursor.getLong(3);
                column3.getClass();
                String text = cursor.getString(4);
                text.getClass();
                Double amount = cursor.getDouble(5);
                amount.getClass();
                Long column6 = cursor.getLong(6);
                column6.getClass();
                Long column7 = cursor.getLong(7);
                column7.getClass();
                return this.transform.invoke(column0, column1, column2, column3, text, amount, column6, column7);
            }
            // Any variant other than 0 or 1, negatives included, lands here and reads the same
            // eight columns.
            default: {
                SqlCursor cursor = (SqlCursor) obj;
                Long column0 = cursor.getLong(0);
                column0.getClass();
                Long column1 = cursor.getLong(1);
                Long column2 = cursor.getLong(2);
                Long column3 = cursor.getLong(3);
                column3.getClass();
                String text = cursor.getString(4);
                text.getClass();
                Double amount = cursor.getDouble(5);
                amount.getClass();
                Long column6 = cursor.getLong(6);
                column6.getClass();
                Long column7 = cursor.getLong(7);
                column7.getClass();
                return this.transform.invoke(column0, column1, column2, column3, text, amount, column6, column7);
            }
        }
    }
}
