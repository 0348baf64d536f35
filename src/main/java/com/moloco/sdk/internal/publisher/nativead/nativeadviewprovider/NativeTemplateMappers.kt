/*
 * Extension helpers that turn a NativeAd's assets into NativeSmallContent parts, and are used by
 * both view providers. Each asset is looked up by a fixed integer key in the ad's text, image or
 * element assets. Every asset helper returns null when its keyed asset is absent. Click handlers
 * come from createClickAction, ifEnabled and createDismissAction, so an asset without a click URL
 * gets no handler.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeSmallContent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAsset

/**
 * The body reads text asset 5 and is wrapped in the same NativeSmallTitle type the template uses
 * for titles.
 */
internal fun NativeAd.createBody(
    onAssetClick: (Int?) -> Unit
) = this.textAssets()[5]?.let { asset ->
    NativeSmallContent.NativeSmallTitle(
        value = asset.value(),
        onClick = asset.createClickAction(onAssetClick)
    )
}

internal fun NativeAd.createIcon(
    onAssetClick: (Int?) -> Unit
) = this.elementAssets()[6]?.let { asset ->
    NativeSmallContent.NativeSmallTitle(
        value = asset.value(),
        onClick = asset.createClickAction(onAssetClick)
    )
}

/**
 * This reads image asset 0 and wraps it as NativeSmallIcon, which is the value the providers pass
 * as title.
 */
internal fun NativeAd.createTitle(
    onAssetClick: (Int?) -> Unit
) = this.imageAssets()[0]?.let { asset ->
    NativeSmallContent.NativeSmallIcon(
        value = asset.value(),
        onClick = asset.createClickAction(onAssetClick)
    )
}

/**
 * Unlike the other helpers, the button's onClick is always set and reports the asset id even when
 * the asset has no click URL.
 */
internal fun NativeAd.createButton(
    onAssetClick: (Int?) -> Unit
) = this.textAssets()[8]?.let { asset ->
    NativeSmallContent.NativeSmallCallToAction(
        value = asset.value(),
        onClick = { onAssetClick(asset.id()) }
    )
}

/**
 * The text value is parsed as a float, so "4.5" gives 4.5f and an unparsable value such as "4.5
 * stars" gives 0.0f. The scale is always out of 5.
 */
internal fun NativeAd.createRating(
    onAssetClick: (Int?) -> Unit
) = this.textAssets()[7]?.let { asset ->
    NativeSmallContent.NativeSmallRating(
        value = asset.value().toFloatOrNull() ?: 0.0f,
        maxRating = 5,
        onClick = asset.createClickAction(onAssetClick)
    )
}

internal fun NativeAd.createMedia(
    onAssetClick: (Int?) -> Unit
) = this.elementAssets()[4]?.let { asset ->
    NativeSmallContent.NativeSmallTitle(
        value = asset.value(),
        onClick = asset.createClickAction(onAssetClick)
    )
}

/**
 * Returns null when the asset has no click URL. Otherwise it returns a lambda that reports only
 * this asset's id, not the URL.
 */
internal fun NativeAsset.createClickAction(
    onAssetClick: (Int?) -> Unit
) = this.clickUrl()?.let {
    { onAssetClick(this.id()) }
}

/**
 * true returns the action unchanged, and false returns null, so callers can pass the result as an
 * optional handler.
 */
internal fun Boolean.ifEnabled(action: () -> Unit) = if (this) action else null

/**
 * Never actually null despite the nullable type. Every call yields a handler that reports a null
 * asset id.
 */
internal fun createDismissAction(onAssetClick: (Int?) -> Unit): (() -> Unit)? = {
    onAssetClick(null)
}
