package analytics2;

import app.cash.sqldelight.db.SqlCursor;

import kotlin.jvm.functions.Function1;

/**
 * Reads the single column of a one-column result and hands it to mapper: variant 3 reads a
 * Double (an average), every other variant a Long (a MAX or a duration). A NULL reaches the mapper
 * as null.
 */
public final class ColumnMapper implements Function1 {
    public final int variant;
    public final Function1 mapper;

    public ColumnMapper(int variant, Function1 mapper) {
        this.variant = variant;
        this.mapper = mapper;
    }

    @Override
    public Object invoke(Object obj) {
        SqlCursor cursor = (SqlCursor) obj;
        if (this.variant == 3) {
            return this.mapper.invoke(cursor.getDouble(0));
        }
        return this.mapper.invoke(cursor.getLong(0));
    }
}
