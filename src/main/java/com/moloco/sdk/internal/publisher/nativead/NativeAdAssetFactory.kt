package com.moloco.sdk.internal.publisher.nativead

import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements.Requirements
import com.moloco.sdk.publisher.NativeAdOrtbRequestRequirements.Requirements.Asset

// Asset arguments: asset id, required flag, then the asset type and maximum length where present.

/**
 * Event trackers shared by the native ad requirements below.
 */
private val eventTrackers: List<Requirements.EventTracker> by lazy {
    // Built once, on first access, and shared by every requirements set below. All four events
    // accept both IMG and JS methods.
    listOf(
        Requirements.EventTracker(
            event = EventType.IMPRESSION,
            methods = setOf(EventMethod.IMG, EventMethod.JS),
        ),
        Requirements.EventTracker(
            event = EventType.VIEWABLE_MRC_50,
            methods = setOf(EventMethod.IMG, EventMethod.JS),
        ),
        Requirements.EventTracker(
            event = EventType.VIEWABLE_MRC_100,
            methods = setOf(EventMethod.IMG, EventMethod.JS),
        ),
        Requirements.EventTracker(
            event = EventType.VIDEO_COMPLETE,
            methods = setOf(EventMethod.IMG, EventMethod.JS),
        ),
    )
}

/**
 * Requirements with a title, a video and a main image.
 */
val nativeRequirements: Requirements by lazy {
    // Title id 4, video id 3 and main image id 1, all required.
    Requirements(
        assets = listOf(
            titleAsset(
                required = true,
            ),
            videoAsset(
                required = true,
            ),
            mainImageAsset(
                required = true,
            ),
        ),
        eventTrackers = eventTrackers,
    )
}

/**
 * Requirements with a title and a video.
 */
val videoRequirements: Requirements by lazy {
    // The same as nativeRequirements without the main image.
    Requirements(
        assets = listOf(
            titleAsset(
                required = true,
            ),
            videoAsset(
                required = true,
            ),
        ),
        eventTrackers = eventTrackers,
    )
}

/**
 * Requirements with a title and a large image.
 */
val bannerRequirements: Requirements by lazy {
    // Title id 4 and large image id 2, both required.
    Requirements(
        assets = listOf(
            titleAsset(
                required = true,
            ),
            largeImageAsset(
                required = true,
            ),
        ),
        eventTrackers = eventTrackers,
    )
}

/**
 * Title asset of up to 70 characters.
 */
fun titleAsset(required: Boolean = true): Asset.Title {
    // Ids across these factories run from 0 to 8, one per factory, so any mix of them in one set
    // keeps ids unique.
    return Asset.Title(
        4,
        required,
        70,
    )
}

/**
 * Large image asset.
 */
fun largeImageAsset(required: Boolean = true): Asset.Image {
    return Asset.Image(
        2,
        required,
        501,
    )
}

/**
 * Video asset.
 */
fun videoAsset(required: Boolean = true): Asset.Video {
    return Asset.Video(
        3,
        required,
    )
}

/**
 * Main image asset.
 */
fun mainImageAsset(required: Boolean = true): Asset.Image {
    return Asset.Image(
        1,
        required,
        3,
    )
}

/**
 * Icon image asset.
 */
fun iconImageAsset(required: Boolean = true): Asset.Image {
    return Asset.Image(
        0,
        required,
        1,
    )
}

/**
 * Downloads data asset of up to 25 characters.
 */
fun downloadsDataAsset(required: Boolean = false): Asset.Data {
    // Data assets default to optional; the caller must pass true to require one.
    return Asset.Data(
        5,
        required,
        1,
        25,
    )
}

/**
 * Sale price data asset of up to 5 characters.
 */
fun salePriceDataAsset(required: Boolean = false): Asset.Data {
    return Asset.Data(
        7,
        required,
        3,
        5,
    )
}

/**
 * Price data asset of up to 150 characters.
 */
fun priceDataAsset(required: Boolean = false): Asset.Data {
    return Asset.Data(
        6,
        required,
        2,
        150,
    )
}

/**
 * Data asset with id 8 of up to 100 characters.
 */
fun phoneDataAsset(required: Boolean = true): Asset.Data {
    // Unlike the other data assets, this one defaults to required.
    return Asset.Data(
        8,
        required,
        12,
        100,
    )
}
