package com.evtavio.sdk.data.enums

/** Banner size used inside the SDK; NO_BANNER maps to no public size. */
enum class InternalBannerSize(val bannerSize: BannerSize?) {
    MEDIUM_RECTANGLE(BannerSize.MEDIUM_RECTANGLE),
    MOBILE_LEADERBOARD(BannerSize.MOBILE_LEADERBOARD),
    NO_BANNER(null)
}
