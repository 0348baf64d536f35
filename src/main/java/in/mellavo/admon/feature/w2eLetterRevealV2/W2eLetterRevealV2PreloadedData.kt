/*
 * Holds the user metrics that parseRuntimes uses to choose buckets and that getJsonObject reports.
 */
package `in`.mellavo.admon.feature.w2eLetterRevealV2

internal data class W2eLetterRevealV2PreloadedData(
    val avgWalletBalanceLast7Days: Double,
    val w2ePerDauDay: Double,
    val clearsPerDauDay: Double
)
