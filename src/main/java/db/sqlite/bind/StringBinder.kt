package db.sqlite.bind

import androidx.sqlite.db.SupportSQLiteProgram

/**
 * Binds value as text at index + 1, the one-based SQLite slot. A null value binds NULL instead.
 */
class StringBinder(
    private val value: String?,
    private val index: Int
) : (SupportSQLiteProgram) -> Unit {
    override fun invoke(program: SupportSQLiteProgram) {
        value?.let { program.bindString(index + 1, it) }
            ?: program.bindNull(index + 1)
    }
}
