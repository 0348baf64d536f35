/*
 * Walks back over recent seven-day windows and, for each one, sends two tracking events through
 * AdmonMediation. The first event carries per-placement impression counts and average revenue; the
 * second carries per-ad-type impression counts and revenue per impression. Both events share the
 * same leading fields: the week number joined with the getDauDaysLastNDays value, the first puzzle
 * value, and the puzzle ratio. Every multi-value field is joined with "@" in a fixed order (2, 1,
 * 3, 4, then 5 for placements), so anything reading these events depends on that order. Each
 * window is passed to the class's query methods as a start and end timestamp, and the loop's only
 * state is the current window and the week counter.
 */
package `in`.mellavo.admon.feature.historicalClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil

// Part of the HistoricalClient class. It gathers the historic placement, puzzle and revenue
// figures for recent days and sends them as tracking events. The other members it calls
// (getDauDaysLastNDays, getPuzzleClearDetailsLastNDays, getPlacementImpsLastNDays,
// getImpsCountLastNDays, getAdRevenueLastNDays) belong to the rest of the class.
object HistoricalClient {

    // Sends historic placement data and per-ad-type data to tracking for each mediation source,
    // one seven-day window at a time, going back while the window still starts within the last 28 days.
    suspend fun sendHistoricClientTracking() {
        // Holds one source, so the outer loop runs once; each value added here repeats the whole
        // backward walk with its own week numbering starting at 1.
        val mediationSources = intArrayOf(1)
        for (mediationSource in mediationSources) {
            var windowEnd =
                MediationUtil.getDMinusNthDayMidnightTimestamp(1L)
            var windowStart =
                MediationUtil.getDMinusNthDayMidnightTimestamp(7L)
            // Lower bound on window starts, and a start equal to it still runs; if the helper
            // counts whole days back, windows start 7, 14, 21 and 28 days back and week ends at 4.
            val oldestTimestamp =
                MediationUtil.getDMinusNthDayMidnightTimestamp(28L)
            // Week number sent as the leading part of weekAndDau, where 1 is the newest window.
            var week = 1
            while (windowStart >= oldestTimestamp) {
                val last7DAYLpu = getDauDaysLastNDays(windowStart, windowEnd)

                val puzzlePair =
                    getPuzzleClearDetailsLastNDays(windowStart, windowEnd)
                val startPuzzle = puzzlePair.first
                val endPuzzle = puzzlePair.second
                // Ratio of the second puzzle value to the first, formatted with "%.6f", so 20 over
                // 50 gives 0.4. When the first value truncates to 0 the ratio is "0", which avoids
                // dividing by zero.
                val flRat =
                    if (startPuzzle.toInt() == 0) "0" else MediationUtil.formatStringDouble(
                        endPuzzle.toDouble() / startPuzzle.toDouble(),
                        "%.6f"
                    )

                // Each pair's first value is compared with 0 and used as the divisor below, so it
                // acts as an impression count, and the second value is the total that gets
                // averaged.
                val placement2 = getPlacementImpsLastNDays(
                    2,
                    mediationSource,
                    windowStart,
                    windowEnd
                )
                val placement1 = getPlacementImpsLastNDays(
                    1,
                    mediationSource,
                    windowStart,
                    windowEnd
                )
                val placement3 =
                    getPlacementImpsLastNDays(
                        3,
                        mediationSource,
                        windowStart,
                        windowEnd
                    )
                val placement4 =
                    getPlacementImpsLastNDays(
                        4,
                        mediationSource,
                        windowStart,
                        windowEnd
                    )
                val placement5 =
                    getPlacementImpsLastNDays(
                        5,
                        mediationSource,
                        windowStart,
                        windowEnd
                    )

                // Average per impression; for example, a pair of (4, 0.02) gives 0.005, formatted
                // with "%.6f". A zero count yields "0" instead of a division.
                val placement2AvgRevenue: String =
                    if (placement2.first == 0) "0" else MediationUtil.formatStringDouble(
                        placement2.second.toDouble() / placement2.first.toDouble(),
                        "%.6f"
                    )
                val placement1AvgRevenue: String =
                    if (placement1.first == 0) "0" else MediationUtil.formatStringDouble(
                        placement1.second.toDouble() / placement1.first.toDouble(),
                        "%.6f"
                    )
                val placement3AvgRevenue: String =
                    if (placement3.first == 0) "0" else MediationUtil.formatStringDouble(
                        placement3.second.toDouble() / placement3.first.toDouble(),
                        "%.6f"
                    )
                val placement4AvgRevenue: String =
                    if (placement4.first == 0) "0" else MediationUtil.formatStringDouble(
                        placement4.second.toDouble() / placement4.first.toDouble(),
                        "%.6f"
                    )
                val placement5AvgRevenue: String =
                    if (placement5.first == 0) "0" else MediationUtil.formatStringDouble(
                        placement5.second.toDouble() / placement5.first.toDouble(),
                        "%.6f"
                    )
                // For example, week 2 with getDauDaysLastNDays returning 350 gives "2@350".
                val weekAndDau = "$week@$last7DAYLpu"
                // After weekAndDau come the first puzzle value as a whole number, flRat, the five
                // counts, and then the five averages, with each list in the order 2, 1, 3, 4, 5.
                AdmonMediation.instance.mediation.trackAd(
                    "historic_placement_tracking", weekAndDau, startPuzzle.toLong()
                        .toString(), flRat, (placement2.first.toString() + "@" +
                            placement1.first + "@" + placement3.first +
                            "@" + placement4.first +
                            "@" + placement5.first), (placement2AvgRevenue +
                            "@" + placement1AvgRevenue + "@" + placement3AvgRevenue +
                            "@" + placement4AvgRevenue + "@" + placement5AvgRevenue)
                )

                // Ad type 5 is not queried here, so this event carries four counts and four
                // revenue values.
                val adType2Imps = getImpsCountLastNDays(2, windowStart, windowEnd)
                val adType1Imps = getImpsCountLastNDays(1, windowStart, windowEnd)
                val adType3Imps = getImpsCountLastNDays(3, windowStart, windowEnd)
                val adType4Imps = getImpsCountLastNDays(4, windowStart, windowEnd)
                // The revenue is the window's revenue divided by the window's impression count.
                // It is skipped when the count is zero.
                val adType2Rev: String =
                    if (adType2Imps == 0) "0" else MediationUtil.formatStringDouble(
                        getAdRevenueLastNDays(windowStart, windowEnd, 2L) / adType2Imps,
                        "%.6f"
                    )
                val adType1Rev: String =
                    if (adType1Imps == 0) "0" else MediationUtil.formatStringDouble(
                        getAdRevenueLastNDays(windowStart, windowEnd, 1L) / adType1Imps,
                        "%.6f"
                    )
                val adType3Rev: String =
                    if (adType3Imps == 0) "0" else MediationUtil.formatStringDouble(
                        getAdRevenueLastNDays(windowStart, windowEnd, 3L) / adType3Imps,
                        "%.6f"
                    )
                val adType4Rev: String =
                    if (adType4Imps == 0) "0" else MediationUtil.formatStringDouble(
                        getAdRevenueLastNDays(windowStart, windowEnd, 4L) / adType4Imps,
                        "%.6f"
                    )
                // Reuses weekAndDau, the puzzle value and flRat from the placement event, so both
                // events for a window carry the same leading fields.
                AdmonMediation.instance.mediation.trackAd(
                    "historic_data_tracking", weekAndDau, startPuzzle.toLong()
                        .toString(), flRat, (adType2Imps.toString() + "@" + adType1Imps + "@" +
                            adType3Imps + "@" + adType4Imps), ((adType2Rev + "@" + adType1Rev + "@" + adType3Rev) + "@" +
                            adType4Rev)
                )

                // Step back to the previous seven-day window
                windowEnd = MediationUtil.getSubtractedNthDayTimestamp(
                    windowStart,
                    1
                )
                // Must run after windowEnd is set, because windowEnd is derived from the old
                // windowStart; swapping the two steps would put windowEnd a day before the new
                // windowStart.
                windowStart = MediationUtil.getSubtractedNthDayTimestamp(
                    windowStart,
                    7
                )
                week++
            }
        }
    }

}
