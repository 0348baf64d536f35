package com.evtavio.sdk.data.enums

/**
 * Supported sizes for banner ads companions
 *
 */
public enum class BannerSize {
    /** medium rectangle */
    MEDIUM_RECTANGLE,
    /** mobile leaderboard */
    MOBILE_LEADERBOARD;

    /**
     * Throws NoSuchElementException if no InternalBannerSize entry maps to this size.
     */
    internal fun toInternal(): InternalBannerSize = InternalBannerSize.entries.first { it.bannerSize == this }
}
