/*
 * Declares the SQLDelight database for the analytics tables. It is a Transacter that exposes five
 * query groups, and its companion supplies the schema and builds instances from an SqlDriver
 * through the imported schema and newInstance extensions.
 */
package `in`.mellavo.admon

import analytics2.AdUnitDataQueries
import analytics2.AggregatedGameDataQueries
import analytics2.AggregatedImpressionDataQueries
import analytics2.ImpressionLevelQueries
import analytics2.SessionLevelQueries

import app.cash.sqldelight.Transacter

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import `in`.mellavo.admon.admon.schema
import `in`.mellavo.admon.admon.newInstance

@Suppress("ktlint")
interface MainAppDatabase : Transacter {
    companion object {
        /**
         * The getter runs on every read, so each access reads schema again instead of returning
         * a stored value.
         */
        val Schema: SqlSchema<QueryResult.Value<Unit>>
            get() = MainAppDatabase::class.schema

        /**
         * Because this is an operator invoke on the companion, callers can write
         * MainAppDatabase(driver) as if it were a constructor call.
         */
        operator fun invoke(driver: SqlDriver): MainAppDatabase =
            MainAppDatabase::class.newInstance(
                driver = driver
            )
    }
    /**
     * Since the interface extends Transacter, calls across these query groups can run inside one
     * transaction block.
     */
    val aggregatedAdUnitDataQueries: AdUnitDataQueries
    val aggregatedGameDataQueries: AggregatedGameDataQueries
    val aggregatedImpressionDataQueries: AggregatedImpressionDataQueries
    val impressionLevelDataQueries: ImpressionLevelQueries
    val sessionLevelDataQueries: SessionLevelQueries
}
