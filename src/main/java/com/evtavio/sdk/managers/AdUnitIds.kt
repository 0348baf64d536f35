package com.evtavio.sdk.managers

/**
 * Constants for ad unit IDs.
 * AdUnits is deprecated, please use ad units created in the Developer Dashboard.
 */
@Deprecated("AdUnits is deprecated, please use ad units created in the Developer Dashboard.")
class AdUnitIds {
    /**
     * These are const vals, so the compiler inlines them into callers. Changing a value takes
     * effect in a caller only after that caller is recompiled.
     */
    companion object {
        /**
         * Background ad unit ID with 300x250 dimensions.
         */
        const val BACKGROUND: String = "background_300x250"

        /**
         * Medium rectangle rewarded ad unit ID with 300x250 dimensions.
         */
        const val MEDIUM_RECTANGLE_REWARDED: String = "rewarded_300x250"

        /**
         * Medium rectangle skippable ad unit ID with 300x250 dimensions.
         */
        const val MEDIUM_RECTANGLE_SKIPPABLE: String = "skippable_300x250"

        /**
         * Mobile leaderboard rewarded ad unit ID with 320x50 dimensions.
         */
        const val MOBILE_LEADERBOARD_REWARDED: String = "rewarded_320x50"

        /**
         * Mobile leaderboard skippable ad unit ID with 320x50 dimensions.
         */
        const val MOBILE_LEADERBOARD_SKIPPABLE: String = "skippable_320x50"
    }
}
