/*
 * Turns a VAST resource into something displayable. A static image becomes an image asset
 * directly. A resource with a valid HTML, IFrame or JS URL is rendered by MraidRenderer, and any
 * other resource is rendered by StaticAdRenderer. The rendered ad is stored in ResourceCacheStore
 * and returned by its id, together with an AdRendererHandle that releases the cache entry, the
 * renderer and the event scope in one call.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render

import android.app.Activity
import android.content.Context
import com.moloco.sdk.internal.scheduling.dispatcherProvider
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdRendererHandle
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderHost
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.RenderedAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ResourceCacheStore
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.UrlValidator
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.RenderError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.VastCreativeType
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.model.VastResource
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.CoreServices
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal suspend fun renderVastAd(
    resource: VastResource,
    context: Context,
    coreServices: CoreServices,
    adRenderHost: AdRenderHost,
    width: Int,
    height: Int,
    onClickthrough: () -> Unit,
    onError: (RenderError) -> Unit
): RenderResult? {
    // Image resources are returned as-is, without a renderer handle.
    createImageAsset(resource, width, height)?.let {
        return RenderResult(asset = it, renderHandle = null)
    }

    // URL validation runs on the default dispatcher, and the renderer setup below continues on the
    // caller's context.
    val url = withContext(dispatcherProvider().default) {
        getStaticResourceUrl(resource)
    }
    // These vars are captured by the handle's destroy(), which nulls each one, so a repeated
    // destroy call finds nothing left to release.
    var renderer: MraidRenderer? = null
    var staticRenderer: StaticAdRenderer? = null
    var scope: CoroutineScope? = null
    val ad = if (url == null) {
        val staticAdRenderer = StaticAdRenderer(
            context = context.applicationContext,
            coreServices = coreServices,
            host = adRenderHost,
        )
        staticRenderer = staticAdRenderer
        // This scope exists only on the static path and runs on the main dispatcher. Cancelling it
        // in destroy stops both collectors below.
        val adScope = CoroutineScope(dispatcherProvider().main)
        scope = adScope
        staticAdRenderer.clickthroughEvent.onEach { onClickthrough() }.launchIn(adScope)
        adScope.launch {
            // first suspends until the first non-null error, so onError fires at most once per
            // render.
            staticAdRenderer.unrecoverableError.first { it != null }?.let(onError)
        }
        VastRenderLauncher.launch(staticAdRenderer, resource, width, height)
        staticAdRenderer
    } else {
        // This path requires the context to be an Activity, or the cast throws. Load and MRAID
        // action events are ignored.
        val mraidRenderer = MraidRenderer(
            context = context as Activity,
            htmlData = url,
            loadEventListener = {},
            mraidActionsListener = {},
            clickthroughEventListener = onClickthrough,
            errorEventListener = onError,
            isRewarded = true,
            host = adRenderHost,
            logger = null,
        )
        renderer = mraidRenderer
        // A render() result that is not a RenderedAd becomes null, so no cache entry or handle is
        // produced.
        mraidRenderer.render() as? RenderedAd
    }

    val cacheId = ad?.let {
        ResourceCacheStore.add(it)
    }

    val renderHandle = object : AdRendererHandle {
        override fun destroy() {
            cacheId?.let {
                ResourceCacheStore.remove(it)
            }
            renderer?.destroy()
            renderer = null

            staticRenderer?.destroy()
            staticRenderer = null

            scope?.cancel()
            scope = null
        }
    }

    // The result is null when no RenderedAd was produced, for example when MRAID render() returns
    // another type. In that case the renderers are released here, since no handle is returned.
    if (cacheId == null) {
        renderHandle.destroy()
    }
    return cacheId?.let {
        RenderResult(asset = RenderableAsset.Id(it), renderHandle = renderHandle)
    }
}

/**
 * Returns a URL only if it passes UrlValidator. Static resources qualify only when typed JS, so
 * other Static types, or an invalid URL, yield null and route renderVastAd to StaticAdRenderer.
 */
internal fun getStaticResourceUrl(resource: VastResource): String? {
    return when (resource) {
        is VastResource.Html -> {
            resource.data().url().takeIf { UrlValidator.isValid(it) }
        }

        is VastResource.Static -> {
            if (resource.data().type() == VastCreativeType.JS) {
                resource.data().url().takeIf { UrlValidator.isValid(it) }
            } else {
                null
            }
        }

        is VastResource.IFrame -> {
            resource.data().url().takeIf { UrlValidator.isValid(it) }
        }
    }
}

/**
 * Only Static resources typed Image become an asset, carrying the URL with the requested width and
 * height. Every other resource returns null and continues to the renderer paths.
 */
internal fun createImageAsset(
    resource: VastResource,
    width: Int,
    height: Int
): RenderableAsset? {
    if (resource is VastResource.Static && resource.data().type() == VastCreativeType.Image) {
        return RenderableAsset.Image(resource.data().url(), width, height)
    }

    return null
}
