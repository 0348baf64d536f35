/*
 * Builds the medium image native ad layout as an AdRenderingSource. createNativeAdView creates the
 * assets from the NativeAd and packs them into NativeAdTemplateData, together with optional body
 * and rating and the click and dismiss handlers. WriteJsFile then renders that data inside a
 * ComposeView from ComposeViewFactory. A null return means a required asset could not be created.
 * The provider keeps no state between calls, so destroy has nothing to release.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import android.view.View
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeAdTemplateData
import com.moloco.sdk.internal.publisher.nativead.ui.templates.WriteJsFile
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderingSource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RenderError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAd
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreServices

/**
 * Factory for creating a Photo/Image Medium format NativeAdView.
 */
internal class NativeMediumImageAdViewProvider : AdRenderingSource{

    /**
     * The result is null unless the icon, media, title and button all exist. For example, an ad
     * with no icon returns null before createMedia is ever called.
     */
    override fun createNativeAdView(
        context: Context,
        coreServices: CoreServices,
        nativeAd: NativeAd,
        onAssetClick: (Int?) -> Unit,
        onVisibilityChange: (Boolean) -> Unit,
        enabled: Boolean,
        config: AdRenderConfig,
        onClick: () -> Unit,
        onError: (RenderError, Int) -> Unit
    ): View? {
        // Assets are created in order with the same onAssetClick, so later ones are not attempted
        // once a required one fails.
        val icon = nativeAd.createIcon(onAssetClick) ?: return null
        val media = nativeAd.createMedia(onAssetClick) ?: return null
        val headline = nativeAd.createTitle(onAssetClick) ?: return null
        val callToAction = nativeAd.createButton(onAssetClick) ?: return null
        // Body and rating are optional, and a null here is passed into the template data as is.
        val description = nativeAd.createBody(onAssetClick)
        val rating = nativeAd.createRating(onAssetClick)

        // The template gets the result of enabled.ifEnabled(onClick) rather than onClick itself.
        val safeOnClick = enabled.ifEnabled(onClick)

        val dismissAction = createDismissAction(onAssetClick)

        // The lambda captures the assets built above, so recomposition reuses them and does not
        // call the NativeAd factories again.
        return ComposeViewFactory.createComposeView(context) { modifier ->
            WriteJsFile.render(
                modifier = modifier,
                ad = NativeAdTemplateData(
                    icon = icon,
                    media = media,
                    description = description,
                    headline = headline,
                    rating = rating,
                    callToAction = callToAction,
                    safeOnClick = safeOnClick,
                    dismissAction = dismissAction,
                ),
            )
        }
    }

    override fun destroy() {
        // no active listeners or allocations to release
    }
}
