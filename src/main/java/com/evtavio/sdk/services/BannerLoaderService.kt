/*
 * Puts an ad's companion banner into a given container and reports the outcome through a callback.
 * loadBanner picks one path: HTML markup goes into a WebView with JavaScript on, an image URL is
 * fetched with Glide into an ImageView (animated when the mime type is GIF), and a missing banner
 * shows the fallback drawable at once. Each path first asks onAdCompleted and does nothing, not
 * even calling back, when it returns true. Each path that shows something replaces the container's
 * children with its new view. Image load failures swap in the fallback drawable and record an
 * error with code 600.
 */
package com.evtavio.sdk.services

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import com.evtavio.sdk.data.responses.AdCompanionBanner
import com.evtavio.sdk.managers.ClickthroughManager
import com.evtavio.sdk.managers.UiManager
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class BannerLoaderService(
    private val context: Context,
    private val errorHandler: ErrorHandler,
    private val clickthroughManager: ClickthroughManager
) {
    /**
     * Read by the Glide callbacks to drop late results; loadBanner resets it to false at the start
     * of every load.
     */
    private var isCancelled = false

    /**
     * Markup takes precedence over url, so a banner that has both is shown as HTML.
     */
    fun loadBanner(
        companionBanner: AdCompanionBanner?,
        adUnitId: String,
        container: ViewGroup?,
        fallbackDrawable: Drawable?,
        onAdCompleted: () -> Boolean,
        callback: (BannerLoadResult) -> Unit
    ) {
        // Checked before anything else so that a finished ad triggers no callback and no view
        // change.
        if (onAdCompleted()) return
        resetCancellationState()

        val markup = companionBanner?.markup

        if (markup != null) {
            loadHtmlBanner(markup, container, adUnitId, onAdCompleted, callback)
            return
        }

        val imageUrl = companionBanner?.url

        if (imageUrl != null) {
            loadImageBanner(
                imageUrl,
                companionBanner.mimeType,
                container,
                fallbackDrawable,
                onAdCompleted,
                callback
            )
            return
        }

        // A null banner falls back to the default image, but a banner object with neither markup
        // nor url, e.g. markup = null and url = null, yields Failed and leaves the container as it
        // was.
        if (companionBanner == null) {
            loadFallBackBannerImmediately(container, fallbackDrawable, onAdCompleted, callback)
        } else {
            callback(BannerLoadResult.Failed("No banner content available"))
        }
    }

    /**
     * FIT_XY stretches the image to fill the container without keeping its aspect ratio.
     */
    private fun createImageView(): ImageView = ImageView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        scaleType = ImageView.ScaleType.FIT_XY
        isClickable = false
    }

    /**
     * Wide viewport and overview mode fit the page to the view width, and textZoom 100 with an
     * initial scale of 100 keeps the system font scale from resizing the creative. Content, file
     * and DOM storage access are off.
     */
    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    private fun createWebView(adUnitId: String): WebView = WebView(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            textZoom = 100

            allowContentAccess = false
            allowFileAccess = false
            domStorageEnabled = false

        }
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        setInitialScale(100) // 100%

        // Swallow move events so the banner cannot be scrolled
        setOnTouchListener { _, event -> event != null && event.action == MotionEvent.ACTION_MOVE }
        // Page events go to UiManager.CustomWebViewClient, given the clickthrough manager and this
        // ad unit id.
        webViewClient =
            UiManager.CustomWebViewClient(clickthroughManager, this.context!!, adUnitId)
    }

    private fun isGifMimeType(mimeType: String?): Boolean {
        // Case-insensitive, so "IMAGE/GIF" matches; a null mime type is treated as a static image.
        return mimeType?.equals("image/gif", ignoreCase = true) == true
    }

    /**
     * Used when there is no banner at all and shows the fallback without a network fetch. With a
     * null container the image view is never attached, yet the callback still reports Fallback.
     */
    private fun loadFallBackBannerImmediately(
        container: ViewGroup?,
        fallbackDrawable: Drawable?,
        onAdCompleted: () -> Boolean,
        callback: (BannerLoadResult) -> Unit,
    ) {
        if (onAdCompleted()) return
        val imageView = createImageView()

        container?.apply {
            removeAllViews()
            addView(imageView)
            visibility = View.VISIBLE
        }
        loadFallbackBanner(imageView, fallbackDrawable, callback)
    }

    private fun loadHtmlBanner(
        htmlString: String,
        container: ViewGroup?,
        adUnitId: String,
        onAdCompleted: () -> Boolean,
        callback: (BannerLoadResult) -> Unit
    ) {
        if (onAdCompleted()) return
        val webView = createWebView(adUnitId)
        webView.loadDataWithBaseURL(null, htmlString, "text/html", "UTF-8", null)

        container?.apply {
            removeAllViews()
            addView(webView)
            visibility = View.VISIBLE
        }
        // Success is reported as soon as loading starts, not when the page finishes, and it
        // carries no bitmap.
        callback(BannerLoadResult.Success(null))
    }

    private fun loadImageBanner(
        imageUrl: String,
        mimeType: String?,
        container: ViewGroup?,
        fallbackDrawable: Drawable?,
        onAdCompleted: () -> Boolean,
        callback: (BannerLoadResult) -> Unit
    ) {
        if (onAdCompleted()) return
        val imageView = createImageView()

        // The container is filled before the fetch, so the empty image view holds the slot while
        // Glide loads.
        container?.apply {
            removeAllViews()
            addView(imageView)
            visibility = View.VISIBLE
        }

        if (isGifMimeType(mimeType)) {
            loadGifImage(imageUrl, imageView, fallbackDrawable, onAdCompleted, callback)
        } else {
            loadStaticImage(imageUrl, imageView, fallbackDrawable, onAdCompleted, callback)
        }
    }

    private fun loadGifImage(
        imageUrl: String,
        imageView: ImageView?,
        fallbackDrawable: Drawable?,
        onAdCompleted: () -> Boolean,
        callback: (BannerLoadResult) -> Unit
    ) {
        // Local to this one request: once a failure has put the fallback in place, a later ready
        // resource is ignored and further failures do nothing.
        var hasFailedOnce = false

        Glide.with(context)
            .asGif()
            .load(imageUrl)
            .into(object : CustomTarget<GifDrawable>() {
                override fun onResourceReady(
                    resource: GifDrawable,
                    transition: Transition<in GifDrawable>?
                ) {
                    if (!isCancelled && !onAdCompleted() && !hasFailedOnce) {
                        imageView?.apply {
                            setImageDrawable(resource)
                            visibility = View.VISIBLE
                            // A GifDrawable does not animate until start is called.
                            resource.start()
                        }
                        callback(BannerLoadResult.Success(if (fallbackDrawable != null) {
                            drawableToBitmap(fallbackDrawable)
                        } else null))
                    }
                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (isCancelled || onAdCompleted()) return
                    if (!hasFailedOnce) {
                        hasFailedOnce = true

                        // Clears any Glide request tied to the image view before the fallback
                        // drawable is set on it.
                        imageView?.let { Glide.with(context).clear(it) }

                        if (imageView != null) {
                            loadFallbackBanner(imageView, fallbackDrawable, callback)
                        } else {
                            callback(
                                BannerLoadResult.Fallback(
                                    if (fallbackDrawable != null) {
                                        drawableToBitmap(fallbackDrawable)
                                    } else null)
                            )
                        }
                        // Recorded after the callback, with the same code 600 that the
                        // static-image path uses.
                        errorHandler.recordError(
                            UnknownError(
                                600,
                                "Failed to load gif image"
                            )
                        )
                    }
                }
            })
    }

    private fun loadStaticImage(
        imageUrl: String,
        imageView: ImageView?,
        fallbackDrawable: Drawable?,
        onAdCompleted: () -> Boolean,
        callback: (BannerLoadResult) -> Unit
    ) {
        // Same one-failure guard as in loadGifImage, scoped to this request.
        var hasFailedOnce = false
        Glide.with(context)
            .load(imageUrl)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    if (isCancelled || onAdCompleted() || hasFailedOnce) return
                    imageView?.apply {
                        setImageDrawable(resource)
                        visibility = View.VISIBLE
                    }
                    // Only a BitmapDrawable yields a bitmap; other drawable types still count as
                    // Success, with null.
                    callback(BannerLoadResult.Success(if (resource is BitmapDrawable) {
                        resource.bitmap
                    } else null))
                }

                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (isCancelled || onAdCompleted()) return
                    if (!hasFailedOnce) {
                        hasFailedOnce = true

                        imageView?.let { Glide.with(context).clear(it) }

                        if (imageView != null) {
                            loadFallbackBanner(imageView, fallbackDrawable, callback)
                        } else {
                            callback(
                                BannerLoadResult.Fallback(
                                    if (fallbackDrawable != null) {
                                        drawableToBitmap(fallbackDrawable)
                                    } else null)
                            )
                        }
                        errorHandler.recordError(
                            UnknownError(
                                600,
                                "Failed to load image"
                            )
                        )
                    }
                }
            })
    }

    /**
     * Sets the fallback even when it is null, which clears the image view; e.g. a null fallback
     * leaves the view empty and reports Fallback(null).
     */
    private fun loadFallbackBanner(
        imageView: ImageView,
        fallbackDrawable: Drawable?,
        callback: (BannerLoadResult) -> Unit
    ) {
        imageView.apply {
            setImageDrawable(fallbackDrawable)
            visibility = View.VISIBLE
        }

        if (fallbackDrawable == null) {
            callback(BannerLoadResult.Fallback(null))
            return
        }

        // A fallback that is not a BitmapDrawable is rendered into a new bitmap by
        // drawableToBitmap.
        val bitmap = drawableToBitmap(fallbackDrawable)
        callback(BannerLoadResult.Fallback(bitmap))

    }

    private fun resetCancellationState() {
        isCancelled = false
    }

    // Converts a Drawable to a Bitmap, drawing it onto a new canvas when it has no bitmap of its own
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        // Returns the drawable's own bitmap directly, with no copy and no redraw.
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            return drawable.bitmap
        }

        // Drawables without a positive intrinsic size get a 1×1 bitmap; for example, a
        // ColorDrawable reports -1 for both sizes and becomes a single pixel of its colour.
        val bitmap = if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        } else {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(bitmap)
        // The bounds must match the canvas; otherwise draw paints only part of the bitmap or
        // nothing at all.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
