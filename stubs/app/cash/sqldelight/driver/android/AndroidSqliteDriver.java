// Stand-in for SQLDelight's Android driver (an AAR, not served as a jar): a SqlDriver on android.database.sqlite.
package app.cash.sqldelight.driver.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import app.cash.sqldelight.Query;
import app.cash.sqldelight.Transacter;
import app.cash.sqldelight.db.QueryResult;
import app.cash.sqldelight.db.SqlCursor;
import app.cash.sqldelight.db.SqlDriver;
import app.cash.sqldelight.db.SqlPreparedStatement;
import app.cash.sqldelight.db.SqlSchema;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public class AndroidSqliteDriver implements SqlDriver {
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase openingDatabase;
    /**
     * One field for all threads, where SQLDelight's driver keeps the current transaction per
     * thread in a ThreadLocal.
     */
    private Tx current;
    private final Map<String, Set<Query.Listener>> listeners = new HashMap<>();

    public AndroidSqliteDriver(SqlSchema<?> schema, Context context, String name) {
        final AndroidSqliteDriver driver = this;
        this.helper = new SQLiteOpenHelper(context, name, null, (int) schema.getVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                openingDatabase = db;
                try {
                    schema.create(driver);
                } finally {
                    openingDatabase = null;
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                openingDatabase = db;
                try {
                    schema.migrate(driver, oldVersion, newVersion);
                } finally {
                    openingDatabase = null;
                }
            }
        };
    }

    private SQLiteDatabase db() {
        return openingDatabase != null ? openingDatabase : helper.getWritableDatabase();
    }

    /**
     * The identifier is ignored here and in execute, so the SQL is compiled on every call;
     * SQLDelight's driver caches up to 20 statements by identifier.
     */
    @Override
    public <R> QueryResult<R> executeQuery(Integer identifier, String sql,
            Function1<? super SqlCursor, ? extends QueryResult<R>> mapper, int parameters,
            Function1<? super SqlPreparedStatement, Unit> binders) {
        Cursor cursor = db().rawQueryWithFactory((database, masterQuery, editTable, query) -> {
            if (binders != null) {
                binders.invoke(new Statement(query));
            }
            return new SQLiteCursor(masterQuery, editTable, query);
        }, sql, null, null);
        try {
            return mapper.invoke(new Rows(cursor));
        } finally {
            cursor.close();
        }
    }

    @Override
    public QueryResult<Long> execute(Integer identifier, String sql, int parameters,
            Function1<? super SqlPreparedStatement, Unit> binders) {
        SQLiteStatement statement = db().compileStatement(sql);
        try {
            if (binders != null) {
                binders.invoke(new Statement(statement));
            }
            return new Result<>((long) statement.executeUpdateDelete());
        } finally {
            statement.close();
        }
    }

    @Override
    public QueryResult<Transacter.Transaction> newTransaction() {
        // Every nested transaction begins its own SQLite transaction here and ends it in
        // endTransaction; SQLDelight's driver begins and ends only the outermost one.
        db().beginTransactionNonExclusive();
        current = new Tx(current);
        return new Result<>(current);
    }

    @Override
    public Transacter.Transaction currentTransaction() {
        return current;
    }

    @Override
    public void addListener(String[] queryKeys, Query.Listener listener) {
        synchronized (listeners) {
            for (String key : queryKeys) {
                listeners.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(listener);
            }
        }
    }

    @Override
    public void removeListener(String[] queryKeys, Query.Listener listener) {
        synchronized (listeners) {
            for (String key : queryKeys) {
                Set<Query.Listener> set = listeners.get(key);
                if (set != null) {
                    set.remove(listener);
                }
            }
        }
    }

    @Override
    public void notifyListeners(String... queryKeys) {
        Set<Query.Listener> toNotify = new LinkedHashSet<>();
        synchronized (listeners) {
            for (String key : queryKeys) {
                Set<Query.Listener> set = listeners.get(key);
                if (set != null) {
                    toNotify.addAll(set);
                }
            }
        }
        for (Query.Listener listener : toNotify) {
            listener.queryResultsChanged();
        }
    }

    @Override
    public void close() {
        helper.close();
    }

    private final class Tx extends Transacter.Transaction {
        private final Tx enclosing;

        Tx(Tx enclosing) {
            this.enclosing = enclosing;
        }

        @Override
        protected Transacter.Transaction getEnclosingTransaction() {
            return enclosing;
        }

        @Override
        protected QueryResult<Unit> endTransaction(boolean successful) {
            if (successful) {
                db().setTransactionSuccessful();
            }
            db().endTransaction();
            current = enclosing;
            return new Result<>(Unit.INSTANCE);
        }
    }

    // Binds with SQLDelight's zero-based indexes on SQLite's one-based ones; a null binds NULL.
    private static final class Statement implements SqlPreparedStatement {
        private final SQLiteProgram program;

        Statement(SQLiteProgram program) {
            this.program = program;
        }

        @Override
        public void bindBytes(int index, byte[] bytes) {
            if (bytes == null) program.bindNull(index + 1); else program.bindBlob(index + 1, bytes);
        }

        @Override
        public void bindLong(int index, Long value) {
            if (value == null) program.bindNull(index + 1); else program.bindLong(index + 1, value);
        }

        @Override
        public void bindDouble(int index, Double value) {
            if (value == null) program.bindNull(index + 1); else program.bindDouble(index + 1, value);
        }

        @Override
        public void bindString(int index, String value) {
            if (value == null) program.bindNull(index + 1); else program.bindString(index + 1, value);
        }

        @Override
        public void bindBoolean(int index, Boolean value) {
            if (value == null) program.bindNull(index + 1); else program.bindLong(index + 1, value ? 1L : 0L);
        }
    }

    private static final class Rows implements SqlCursor {
        private final Cursor cursor;

        Rows(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public QueryResult<Boolean> next() {
            return new Result<>(cursor.moveToNext());
        }

        @Override
        public String getString(int index) {
            return cursor.isNull(index) ? null : cursor.getString(index);
        }

        @Override
        public Long getLong(int index) {
            return cursor.isNull(index) ? null : cursor.getLong(index);
        }

        @Override
        public byte[] getBytes(int index) {
            return cursor.isNull(index) ? null : cursor.getBlob(index);
        }

        @Override
        public Double getDouble(int index) {
            return cursor.isNull(index) ? null : cursor.getDouble(index);
        }

        @Override
        public Boolean getBoolean(int index) {
            return cursor.isNull(index) ? null : cursor.getLong(index) == 1L;
        }
    }

    private static final class Result<T> implements QueryResult<T> {
        private final T value;

        Result(T value) {
            this.value = value;
        }

        @Override
        public T getValue() {
            return value;
        }

        @Override
        public Object await(Continuation<? super T> continuation) {
            return value;
        }
    }
}
