/*
 * Bundles a parsed audio ad with its unit, placement and banner size, and works out its playback
 * category by comparing feature delays with the creative's duration.
 */
package com.evtavio.sdk.data.models

import com.evtavio.sdk.data.enums.BannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.responses.AdCreative
import com.evtavio.sdk.data.responses.Features
import com.evtavio.sdk.data.responses.TrackingEvents
import com.evtavio.sdk.data.responses.Verification

class InternalAudioAd(
    val id: String,
    val ecpm: Ecpm,
    val creative: AdCreative,
    val verification: Verification,
    val trackingEvents: TrackingEvents,
    val features: Features,
    val adUnitId: String,
    val placement: Placement,
    val bannerSize: BannerSize,
    val isCached: Boolean
) {
    /**
     * This is exactly the negation of isStandard, so every ad is either rewarded or standard.
     */
    val isRewarded
        get() = !isMutable && !isSkippable

    val isStandard
        get() = isMutable || isSkippable

    /**
     * A mutable ad never counts as skippable, so the skip delay matters only when mute is
     * unavailable.
     */
    val isSkippable
        get() = features.skip.delay <= creative.duration && !isMutable

    /**
     * For example, a mute delay of 5 with a duration of 30 makes the ad mutable, while a delay of
     * 40 does not.
     */
    val isMutable
        get() = features.mute.delay <= creative.duration

    val isBackground
        get() = placement == Placement.BACKGROUND
}
