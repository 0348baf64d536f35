package db.sqlite.bind

import androidx.sqlite.db.SupportSQLiteProgram

/**
 * Binds value as a long at index + 1, the one-based SQLite slot. A null value binds NULL instead.
 */
class LongBinder(
    private val value: Long?,
    private val index: Int
) : (SupportSQLiteProgram) -> Unit {
    override fun invoke(program: SupportSQLiteProgram) {
        value?.let { program.bindLong(index + 1, it) }
            ?: program.bindNull(index + 1)
    }
}
