/*
 * Adds a delta of revenue, impressions and clicks to both the day aggregate and the lifetime
 * aggregate for an impression's ad type, placement and source. The day row is found by the local
 * midnight of the impression's timestamp plus the ad unit name; when no such row exists, neither
 * row is changed.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.util.MediationUtil
import kotlin.coroutines.cancellation.CancellationException

/**
 * Upsert aggregated values for Delta impressions data
 */
@Throws(CancellationException::class)
internal suspend fun HistoricClientModel.updateAggregatedValuesForImpression(
    impressionPayload: ImpressionData,
    rev: Double,
    impCount: Long,
    clicks: Long
) {
    val midNightTS =
        MediationUtil.getLocalMidnightTimestamp(impressionPayload.timeStamp)
    val aggregatedValue = database.aggregatedImpressionDataQueries.getData(
        midNightTS,
        impressionPayload.adType,
        impressionPayload.gamePlacement,
        impressionPayload.mediationSource,
        impressionPayload.adUnitName,
    ).executeAsOneOrNull()
    if (aggregatedValue != null) {
        database.aggregatedImpressionDataQueries.incrementData(
            rev,
            impCount,
            clicks,
            aggregatedValue.midNightTimeStamp,
            aggregatedValue.adType,
            aggregatedValue.gamePlacement,
            aggregatedValue.mediationSource,
            aggregatedValue.adUnitName,
        )
        // The lifetime key has no ad unit name, so deltas from every ad unit of that type,
        // placement and source add into one row.
        database.aggregatedImpressionDataQueries.updateLifetime(
            rev,
            impCount,
            clicks,
            impressionPayload.adType,
            impressionPayload.gamePlacement,
            impressionPayload.mediationSource,
        )
    }
}
