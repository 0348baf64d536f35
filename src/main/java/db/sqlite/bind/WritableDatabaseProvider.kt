package db.sqlite.bind

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Returns the writable database of owner.helper, or fallbackDatabase when that gives null. With
 * neither available, the !! throws NullPointerException.
 */
class WritableDatabaseProvider(
    private val owner: DatabaseOwner,
    private val fallbackDatabase: SupportSQLiteDatabase?
) : () -> SupportSQLiteDatabase {
    override fun invoke(): SupportSQLiteDatabase {
        return owner.helper?.writableDatabase ?: fallbackDatabase!!
    }
}
