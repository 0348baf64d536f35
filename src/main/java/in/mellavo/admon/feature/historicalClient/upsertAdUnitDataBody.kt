/*
 * Keeps one row per ad unit and local day counting requests, loads and load failures. It reads the
 * row for today's local midnight, increments it when present and inserts it with the given counts
 * otherwise, then re-reads and logs it only while automation is running.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlin.coroutines.cancellation.CancellationException

/**
 * Upsert day level ad unit request, load and load failure data
 *
 */
@Throws(CancellationException::class)
internal suspend fun HistoricClientModel.upsertAdUnitDataBody(
    adUnitName: String,
    requests: Long,
    loads: Long,
    loadFailures: Long
) {
    val midnightTimestamp = MediationUtil.getLocalMidnightTimestamp()
    val oldAggregatedData =
        database.aggregatedAdUnitDataQueries.getData(
            adUnitName,
            midnightTimestamp,
        ).executeAsOneOrNull()
    if (oldAggregatedData != null) {
        // incrementData takes the counts first and the key last, while insert takes the key first.
        database.aggregatedAdUnitDataQueries.incrementData(
            requests,
            loads,
            loadFailures,
            adUnitName,
            midnightTimestamp,
        )
    } else {
        //Self Insert
        database.aggregatedAdUnitDataQueries.insert(
            adUnitName,
            midnightTimestamp,
            requests,
            loads,
            loadFailures,
        )
    }

    // The re-read follows the write just made, so a first call of the day logs the inserted
    // counts.
    if(AdmonMediation.instance.isAutomationRunning){
        val aggregreatedDate =
            database.aggregatedAdUnitDataQueries.getData(
                adUnitName,
                midnightTimestamp,
            ).executeAsOneOrNull()

        Logger.d("Feature:", "HistoricalClient: update AdUnitData: $aggregreatedDate")
    }
}
