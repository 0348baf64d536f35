package com.moloco.sdk.internal.publisher.nativead.nativeadviewprovider

import android.content.Context
import android.view.View
import com.moloco.sdk.internal.publisher.nativead.ui.templates.NativeAdTemplateData
import com.moloco.sdk.internal.publisher.nativead.ui.templates.WriteJsFile
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRenderingSource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderConfig
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RenderError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.nativead.FileChecker
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreServices

/**
 * Factory for creating a Photo/Image Medium format NativeAdView.
 */
internal class NativeMediumImageAdViewProvider : AdRenderingSource{

    /**
     * Returns null as soon as icon, media, headline or call to action is missing, checked in that
     * order. Description and rating may be null and do not block the view.
     */
    override fun createNativeAdView(
        context: Context,
        coreServices: CoreServices,
        fileChecker: FileChecker,
        onProgress: (Int) -> Unit,
        onVisibilityChange: (Boolean) -> Unit,
        enabled: Boolean,
        config: AdRenderConfig,
        onClick: () -> Unit,
        onError: (RenderError, Int) -> Unit
    ): View? {
        // Assets are created in order with the same onProgress, so later ones are not attempted
        // once a required one fails.
        val icon = ServiceClient.createIcon(fileChecker, onProgress) ?: return null
        val media = createMedia(fileChecker, onProgress) ?: return null
        val headline = createTitle(fileChecker, onProgress) ?: return null
        val callToAction = createButton(fileChecker, onProgress) ?: return null
        val description = createBody(fileChecker, onProgress)
        val rating = createRating(fileChecker, onProgress)

        val safeOnClick = ifEnabled(enabled, onClick)

        val dismissAction = createDismissAction(onProgress)

        // A new ComposeView is built on each call and no reference is kept here, which is why
        // destroy has nothing to release.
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
