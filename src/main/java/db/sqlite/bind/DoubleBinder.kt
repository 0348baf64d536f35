package db.sqlite.bind

import androidx.sqlite.db.SupportSQLiteProgram

/**
 * Binds value as a double at index + 1, the one-based SQLite slot. A null value binds NULL
 * instead.
 */
class DoubleBinder(
    private val value: Double?,
    private val index: Int
) : (SupportSQLiteProgram) -> Unit {
    override fun invoke(program: SupportSQLiteProgram) {
        value?.let { program.bindDouble(index + 1, it) }
            ?: program.bindNull(index + 1)
    }
}
