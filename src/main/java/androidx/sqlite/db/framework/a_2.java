/*
 * Builds cursors for a SQLiteDatabase in one of three ways, fixed by the kind passed at
 * construction. Kind 0 binds a SupportSQLiteQuery's arguments through a FrameworkSQLiteProgram
 * wrapper and returns a plain SQLiteCursor. Kind 1 hands all four framework arguments to a
 * Function4 and casts its result to Cursor. Any other kind binds through a SQLiteQueryBinder
 * before making the same plain cursor. The stored target must have the type its kind casts to, or
 * newCursor throws ClassCastException.
 */
package androidx.sqlite.db.framework;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import ic.SQLiteQueryBinder;

import java.util.Objects;

import kotlin.jvm.functions.Function4;

public final class a_2 implements SQLiteDatabase.CursorFactory {
    /**
     * Selects the branch in newCursor; every value other than 0 and 1 takes the default branch.
     */
    public final int a;
    public final Object b;

    public a_2(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override // android.database.sqlite.SQLiteDatabase.CursorFactory
    public final Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        Object cursor;
        int kind = this.a;
        Object target = this.b;
        switch (kind) {
            case 0:
                SupportSQLiteQuery supportQuery = (SupportSQLiteQuery) target;
                String[] values = FrameworkSQLiteDatabase.c;
                // Arguments are bound before the cursor is created so the query runs with them;
                // requireNonNull throws NullPointerException on a null query.
                supportQuery.bindTo(new FrameworkSQLiteProgram(Objects.requireNonNull(query)));
                return new SQLiteCursor(driver, editTable, query);
            case 1:
                Function4 function4 = (Function4) target;
                String[] values2 = FrameworkSQLiteDatabase.c;
                cursor = function4.invoke(database, driver, editTable, query);
                return (Cursor) cursor;
            default:
                SQLiteQueryBinder binder = (SQLiteQueryBinder) target;
                binder.bindTo(query);
                return new SQLiteCursor(driver, editTable, query);
        }
    }
}
