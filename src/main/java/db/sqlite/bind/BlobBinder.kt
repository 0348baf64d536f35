package db.sqlite.bind

import androidx.sqlite.db.SupportSQLiteProgram

/**
 * Binds value as a blob at index + 1, because SQLite parameters start at 1. A null value binds
 * NULL instead.
 */
class BlobBinder(
    private val value: ByteArray?,
    private val index: Int
) : (SupportSQLiteProgram) -> Unit {
    override fun invoke(program: SupportSQLiteProgram) {
        value?.let { program.bindBlob(index + 1, it) }
            ?: program.bindNull(index + 1)
    }
}
