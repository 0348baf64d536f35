/*
 * Exposes the implementation through extensions on KClass<MainAppDatabase>, so callers get an
 * instance or the schema without naming the internal class.
 */
@file:JvmName("MainAppDatabaseImplKt")

package `in`.mellavo.admon.admon

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import `in`.mellavo.admon.MainAppDatabase
import kotlin.reflect.KClass

public fun KClass<MainAppDatabase>.newInstance(driver: SqlDriver): MainAppDatabase =
    MainAppDatabaseImpl(driver)

public val KClass<MainAppDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = MainAppDatabaseImpl.Schema
