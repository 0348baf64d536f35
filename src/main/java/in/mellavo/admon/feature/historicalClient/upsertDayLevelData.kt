/*
 * Records one impression in the day aggregate keyed by the local midnight of its timestamp, ad
 * type, placement, source and ad unit name. The impression count always moves by 1 and revenue is
 * stored as given, unscaled; the lifetime row is not touched here.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.util.MediationUtil
import kotlin.coroutines.cancellation.CancellationException

/**
 * Upsert DayLevelData for Ads revenue and click data
 */
@Throws(CancellationException::class)
internal suspend fun HistoricClientModel.upsertDayLevelData(impressionPayload: ImpressionData) {
    val midnightTimestamp =
        MediationUtil.getLocalMidnightTimestamp(impressionPayload.timeStamp)
    val oldAggregatedData =
        database.aggregatedImpressionDataQueries.getData(
            midnightTimestamp,
            impressionPayload.adType,
            impressionPayload.gamePlacement,
            impressionPayload.mediationSource,
            impressionPayload.adUnitName,
        ).executeAsOneOrNull()
    // Two impressions on one day with revenue 0.02 and 0.03 first insert a row with 0.02, 1 and
    // their clicks, then pass 0.03, 1 and their clicks to incrementData.
    if (oldAggregatedData != null) {
        database.aggregatedImpressionDataQueries.incrementData(
            impressionPayload.revenue,
            1,
            impressionPayload.clicks,
            midnightTimestamp,
            impressionPayload.adType,
            impressionPayload.gamePlacement,
            impressionPayload.mediationSource,
            impressionPayload.adUnitName,
        )
    } else {
        database.aggregatedImpressionDataQueries.insert(
            impressionPayload.revenue,
            1,
            impressionPayload.clicks,
            midnightTimestamp,
            impressionPayload.adType,
            impressionPayload.gamePlacement,
            impressionPayload.mediationSource,
            impressionPayload.adUnitName,
        )
    }
}
