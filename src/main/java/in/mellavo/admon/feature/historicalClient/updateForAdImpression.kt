/*
 * Reads, without writing, the stored impression row matching the impression's ad type, placement,
 * source and exact timestamp, the day aggregate for its midnight and ad unit, and the lifetime
 * aggregate, and sends them to the debug log.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil
import kotlin.coroutines.cancellation.CancellationException

/**
 * Logs the stored impression, day aggregate and lifetime data for an impression
 */
@Throws(CancellationException::class)
internal suspend fun HistoricClientModel.updateForAdImpression(impressionData: ImpressionData) {
    val oldImpressionIndividual =
        database.impressionLevelDataQueries.getImpression(
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource,
            impressionData.timeStamp,
        ).executeAsOneOrNull()

    Logger.d("Feature:", "HistoricalClient: update impression historical data: $oldImpressionIndividual")

    // This uses getMidnightTimestamp, while the upsert functions in this package key day rows by
    // getLocalMidnightTimestamp.
    val midnightTS = MediationUtil.getMidnightTimestamp(impressionData.timeStamp)
    val oldAggregateData =
        database.aggregatedImpressionDataQueries.getData(
            midnightTS,
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource,
            impressionData.adUnitName,
        ).executeAsOneOrNull()

    val lifetimeData = database.aggregatedImpressionDataQueries.getLifetime(
        impressionData.adType,
        impressionData.gamePlacement,
        impressionData.mediationSource,
    ).executeAsOneOrNull()
    // Either value prints as null when no matching row exists.
    Logger.d("Feature:", "HistoricalClient: update aggregate Historical data: $oldAggregateData, $lifetimeData")
}
