/*
 * Bundles one request bucket's index, text floor and ceiling, reload cap, tracking text and
 * optional retry-gap pair.
 */
package `in`.mellavo.admon.adTypes

data class RequestBucketData(
    val bucketIndex: Int,
    val floor: String,
    val ceiling: String,
    val reloadCap: Int,
    val trackingData: String,
    val retryTimeGap: Pair<Int, Int>?,
) {
    /**
     * Lists all six fields.
     */
    override fun toString(): String {
        return "RequestBucketData(bucketIndex=$bucketIndex, floor=$floor, ceiling=$ceiling, reloadCap=$reloadCap, trackingData=$trackingData, retryTimeGap=$retryTimeGap)"
    }
}
