/*
 * Passes the platform's corruption report to a support-library callback. The raw SQLiteDatabase is
 * first turned into its FrameworkSQLiteDatabase wrapper through the holder.
 */
package androidx.sqlite.db.framework;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class b_2 implements DatabaseErrorHandler {
    public final SupportSQLiteOpenHelper.Callback a;
    public final FrameworkSQLiteOpenHelper.DBRefHolder b;

    public b_2(SupportSQLiteOpenHelper.Callback callback, FrameworkSQLiteOpenHelper.DBRefHolder dbRefHolder) {
        this.a = callback;
        this.b = dbRefHolder;
    }

    @Override // android.database.DatabaseErrorHandler
    public final void onCorruption(SQLiteDatabase dbObj) {
        // The callback receives the wrapper type, not the framework object it was given.
        FrameworkSQLiteDatabase wrappedDb = FrameworkSQLiteOpenHelper.OpenHelper.k.getWrappedDb(this.b, dbObj);
        this.a.onCorruption(wrappedDb);
    }
}
