/*
 * Builds a Compose native ad view from a NativeAd's title, media, button, body and rating assets,
 * with no video and no state kept between calls, so destroy has nothing to release. Media, title
 * and button must all be present or the method returns null. Body and rating may be missing and
 * are passed to the NativeSmall template as null.
 */
package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import android.view.View
import androidx.compose.ui.Modifier
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeSmall
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeSmallContent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderingSource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RenderError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.NativeAd
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreServices

internal class NativeSmallAdViewProvider : AdRenderingSource {

    override fun destroy() {
        // Do nothing
    }

    @Suppress("LongMethod", "LongParameterList", "ReturnCount")
    override fun createNativeAdView(
        context: Context,
        coreServices: CoreServices,
        nativeAd: NativeAd,
        onAssetClick: (Int?) -> Unit,
        onVisibilityChanged: (Boolean) -> Unit,
        showDismiss: Boolean,
        config: AdRenderConfig,
        onDismiss: () -> Unit,
        onError: (RenderError, Int) -> Unit, // TODO: Not used
    ): View? {
        // Any missing required asset ends the call with null, and no view is built.
        val media = nativeAd.createMedia(onAssetClick) ?: return null
        val title = nativeAd.createTitle(onAssetClick) ?: return null
        val button = nativeAd.createButton(onAssetClick) ?: return null
        // Optional parts: a null body or rating is passed through, and the template receives it as
        // null.
        val body = nativeAd.createBody(onAssetClick)
        val rating = nativeAd.createRating(onAssetClick)
        // For example, when showDismiss is false this is null, so NativeSmallContent gets no
        // dismiss handler.
        val onDismissClick = showDismiss.ifEnabled(onDismiss)
        // A call-to-action click reports a null asset id to onAssetClick. The button's own
        // onClick, built in createButton, reports the button asset's id instead.
        val onCallToActionClick = createDismissAction(onAssetClick)

        // Everything is resolved before the composable lambda, so the lambda only captures
        // finished values.
        return createComposeView(context) { modifier: Modifier ->
            NativeSmall(
                content = NativeSmallContent(
                    media = media,
                    title = title,
                    body = body,
                    rating = rating,
                    callToAction = button,
                    onDismiss = onDismissClick,
                    onCallToActionClick = onCallToActionClick
                ),
                modifier = modifier,
            )
        }
    }
}
