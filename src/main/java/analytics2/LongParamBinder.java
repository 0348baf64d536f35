package analytics2;

import app.cash.sqldelight.db.SqlPreparedStatement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Binds one long to the only placeholder of a statement (the cutoff of the deletePreviousData
 * statements). variant only tells the call sites apart.
 */
public final class LongParamBinder implements Function1 {
    public final long value;
    public final int variant;

    public LongParamBinder(long value, int variant) {
        this.value = value;
        this.variant = variant;
    }

    @Override
    public Object invoke(Object obj) {
        ((SqlPreparedStatement) obj).bindLong(0, this.value);
        return Unit.INSTANCE;
    }
}
