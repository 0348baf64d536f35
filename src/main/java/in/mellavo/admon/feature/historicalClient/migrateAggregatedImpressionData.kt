/*
 * Replays per-day migration totals into the aggregated impression tables. For each date it inserts
 * a day row, then adds the same amounts to the lifetime row for the ad type with placement -1 and
 * source 1, so the lifetime row ends up holding the sum over all migrated dates.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.util.MediationUtil
import kotlin.coroutines.cancellation.CancellationException

@Throws(CancellationException::class)
internal suspend fun HistoricClientModel.migrateAggregatedImpressionData(
    adMigrationData: Map<Long, Pair<Double, Int>>,
    adType: Long
) {
    for (date in adMigrationData.keys) {
        val revenue = adMigrationData[date]?.first
        val impCount = adMigrationData[date]?.second?.toLong()
        if(revenue != null && impCount != null){
            // Revenue is scaled down by 1000, so 2500.0 is stored as 2.5; clicks are zero and the
            // ad unit name is empty.
            database.aggregatedImpressionDataQueries.insert(
                revenue / 1000,
                impCount,
                0,
                MediationUtil.convertToMilliSeconds(date),
                adType,
                -1,
                1,
                "",
            )
            val dbValues = database.aggregatedImpressionDataQueries.getLifetime(
                adType,
                -1,
                1,
            )
                .executeAsOneOrNull()
            // An existing lifetime row whose impression count is null is treated as absent.
            if(dbValues?.countOfImpressions != null){
                database.aggregatedImpressionDataQueries.updateLifetime(
                    revenue / 1000,
                    impCount,
                    0,
                    adType,
                    -1,
                    1,
                )
            } else {
                database.aggregatedImpressionDataQueries.insertLifetime(
                    revenue / 1000,
                    impCount,
                    0,
                    adType,
                    -1,
                    1,
                )
            }
        }

    }
}
