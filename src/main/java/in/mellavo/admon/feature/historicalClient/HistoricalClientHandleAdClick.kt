/*
 * Counts an ad click. A banner click becomes a fresh ImpressionData stamped with today's midnight
 * and is passed to the model with a final argument of 1. Any other click raises the click count on
 * the cached full-screen impression and saves it again as JSON.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

suspend fun HistoricalClient.handleAdClick(
    adType: Int,
    gamePlacement: Int,
    mediationSource: Int,
    adUnitName: String
) {
    // Clicks on ad type 2 are aggregated directly; other clicks update the stored full-screen impression
    if (adType == MediationConstants.AD_TYPE_BANNER) {
        val impressionData = ImpressionData(
            adType.toLong(),
            gamePlacement.toLong(),
            mediationSource.toLong(),
            0.0,
            MediationUtil.getMidnightTimestamp(),
            0,
            adUnitName
        )
        // The !! throws if historicClientModel has not been set.
        historicClientModel!!.updateAggregatedValuesForImpression(
            impressionData,
            0.0,
            0,
            1
        )
    } else {
        // When no full-screen impression is cached, the click is not recorded.
        fullScreenImpressionData?.let {
            it.clicks = it.clicks + 1
            // The whole object is written back under the same key, so the stored copy matches the
            // in-memory count.
            settings!!.putString(
                "FULL_SCREEN_IMPRESSION_DATA_STORE",
                Json.encodeToString<ImpressionData>(it)
            )
        }
    }
}
