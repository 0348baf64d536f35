package db.sqlite.bind

import androidx.sqlite.db.SupportSQLiteProgram

/**
 * Binds true as 1L and false as 0L through bindLong at index + 1. A null value binds NULL.
 */
class BooleanBinder(
    private val value: Boolean?,
    private val index: Int
) : (SupportSQLiteProgram) -> Unit {
    override fun invoke(program: SupportSQLiteProgram) {
        value?.let { program.bindLong(index + 1, if (it) 1L else 0L) }
            ?: program.bindNull(index + 1)
    }
}
