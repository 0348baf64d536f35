/*
 * Sends AdMob auction and impression reports as GET requests to a fixed reporting endpoint, off
 * the caller's thread. Each record method hands a block to ExecutorUtil.launchDefault. The block
 * looks up the publisher id, builds a query string from GEN_204_BASE_URL and URL-encoded
 * parameters, and passes logging callbacks to DownloadManager.sendGetRequest. Success, request
 * failure and any exception thrown inside the block each end in a log line; nothing is returned or
 * retried. No state is kept between calls.
 */
package `in`.mellavo.admon.adSources.admob

import `in`.mellavo.admon.constants.MediationConstants
import `in`.mellavo.admon.util.DownloadManager
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger

/**
 * Reports AdMob auction and impression data to the gen_204 endpoint.
 */
class AdmobDataSharing {
    companion object {

        // Maps the revenue precision to the numeric code sent as "pip".
        private fun precisionToString(precision: MediationConstants.Companion.REVENUE_PRECISION): String {
            // The when has no else branch, so a new REVENUE_PRECISION constant will not compile
            // until it is mapped here; for example, PRECISE becomes "3".
            return when (precision) {
                MediationConstants.Companion.REVENUE_PRECISION.UNKNOWN -> "0"
                MediationConstants.Companion.REVENUE_PRECISION.ESTIMATED -> "1"
                MediationConstants.Companion.REVENUE_PRECISION.PUBLISHER_PROVIDED -> "2"
                MediationConstants.Companion.REVENUE_PRECISION.PRECISE -> "3"
            }
        }

        /**
         * Returns at once; the publisher lookup and the request both run later inside the launched
         * block.
         */
        fun recordAuctionEvent(responseId: String, highestOtherBid: String) {
            ExecutorUtil.launchDefault({
                try {
                    val wp = getPublisherId()
                    // A null id means no activity is set, and then nothing is sent and nothing is
                    // logged.
                    if (wp != null) {
                        // The base URL already holds "?id=...", so every parameter is appended
                        // with "&"; each value is URL-encoded so that "&" or "=" inside it cannot
                        // split the query.
                        val url =
                            "$GEN_204_BASE_URL&type=auction" +
                                    "&response_id=${responseId.urlEncode()}" +
                                    "&wp=${wp.urlEncode()}" +
                                    "&hob=${highestOtherBid.urlEncode()}"

                        // DownloadManager reports success with a Long, which is logged as the
                        // response code.
                        val onSuccess = { l: Long ->
                            logAuctionSuccess(responseId, highestOtherBid, l)
                        }
                        val onFailure = { s: String -> logAuctionFailure(s) }
                        DownloadManager.sendGetRequest(url, onSuccess, onFailure)

                    }
                } catch (e: Exception) {
                    // Exceptions thrown while building or queuing the request reach the same
                    // failure log as errors reported by DownloadManager.
                    logAuctionFailure(e.toString())
                }
            })

        }

        fun recordImpressionEvent(
            responseId: String, adValue: String, precision: MediationConstants.Companion.REVENUE_PRECISION
        ) {
            // The precision code is worked out on the caller's thread, so only plain strings are
            // captured by the background block.
            val pip = precisionToString(precision)
            ExecutorUtil.launchDefault({
                try {
                    val wp = getPublisherId()
                    if (wp != null) {
                        // With precision ESTIMATED, the URL ends in
                        // "&type=impression&response_id=...&wp=...&piv=<adValue>&pip=1".
                        val url =
                            "$GEN_204_BASE_URL&type=impression" +
                                    "&response_id=${responseId.urlEncode()}" +
                                    "&wp=${wp.urlEncode()}" +
                                    "&piv=${adValue.urlEncode()}" +
                                    "&pip=${pip.urlEncode()}"

                        val onSuccess = { l: Long ->
                            logImpressionSuccess(responseId, adValue, pip, l)
                        }
                        val onFailure = { s: String -> logImpressionFailure(s) }
                        DownloadManager.sendGetRequest(url, onSuccess, onFailure)
                    }
                } catch (e: Exception) {
                    logImpressionFailure(e.toString())
                }
            })
        }

        fun logAuctionFailure(s: String) {
            Logger.w(
                "MultiMediation:",
                "admobDataSharing: sending admob auction complete data: DataRequest: Error sending request: $s"
            )
        }

        fun logAuctionSuccess(responseId: String, highestOtherBid: String, l: Long) {
            Logger.d(
                "MultiMediation:",
                "admobDataSharing: sending admob auction complete with data: responseId: $responseId highestOtherBid: $highestOtherBid Response Code: $l"
            )
        }

        private fun logImpressionSuccess(
            responseId: String, adValue: String, precisionValue: String, l: Long
        ) {
            // Impression success is logged at warning level, while auction success in
            // logAuctionSuccess uses debug level.
            Logger.w(
                "MultiMediation:",
                "admobDataSharing: sending impression event: responseId: $responseId adValue: $adValue precisionValue: $precisionValue DataRequest: Response Code: $l"
            )
        }

        fun logImpressionFailure(s: String) {
            Logger.w(
                "MultiMediation:",
                "admobDataSharing: sending impression event: DataRequest: RError sending request $s"
            )
        }
    }
}
