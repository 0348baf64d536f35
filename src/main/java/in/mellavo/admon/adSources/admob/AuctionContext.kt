/*
 * Auction stage labels whose strings fill the "auction_context" request extra.
 */
package `in`.mellavo.admon.adSources.admob

enum class AuctionContext(val value: String) {
    PARALLEL("parallel"),
    POST_BID_FIRST("post_bid_first"),
    POST_BID_SECOND("post_bid_second")
}
