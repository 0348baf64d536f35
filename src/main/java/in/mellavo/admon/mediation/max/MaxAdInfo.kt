/*
 * Holds one ad's unit, network, placement, waterfall and revenue details as a kotlinx-serializable
 * record.
 */
package `in`.mellavo.admon.mediation.max

import kotlinx.serialization.Serializable

/**
 * Only revenue and isFlutterBanner can change after construction; adWidth and adHeight default to
 * 0.0 when absent from decoded input.
 */
@Serializable
data class MaxAdInfo(
    val formatLabel: String?, val adUnitId: String, val networkName: String,
    val networkPlacement: String, val placement: String, val waterfallName: String?,
    val waterfallTestName: String?, val waterfallLatency: String?, val waterfallLoadedLatency: String?,
    val waterfallNetworkResponses: String?, val encryptedCpm: String?, val adReviewCreativeId: String?,
    var revenue: Double, var isFlutterBanner: Boolean, val adWidth: Double = 0.0, val adHeight: Double = 0.0,
);
