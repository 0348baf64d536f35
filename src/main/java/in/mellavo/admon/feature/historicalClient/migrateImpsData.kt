/*
 * Inserts one impression-level row per migrated revenue value, dividing it by 1000 and using the
 * given ad type, placement -1 and source 1.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.util.MediationUtil
import kotlin.coroutines.cancellation.CancellationException

@Throws(CancellationException::class)
internal suspend fun HistoricClientModel.migrateImpsData(impsData: List<Double>, adType: Long) {
    val currentTimeStamp = MediationUtil.getCurrentTimestamp()
    var diff = 0
    for(impData in impsData){
        // adType, gamePlacement, mediationSource, revenue, timeStamp, 1.0
        database.impressionLevelDataQueries.insert(
            adType,
            -1,
            1,
            impData / 1000,
            currentTimeStamp - diff,
            1.0
        )
        // Each row is stamped one unit earlier than the last, so three values at time T get T, T-1
        // and T-2.
        diff += 1
    }
}
