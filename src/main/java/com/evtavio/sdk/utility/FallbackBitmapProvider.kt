/*
 * Supplies a bundled placeholder bitmap for a banner size. A leaderboard size selects one
 * drawable, and any other size, including null, selects the rectangle drawable. The drawable is
 * then converted to a Bitmap, and any exception during loading yields null.
 */
package com.evtavio.sdk.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.evtavio.sdk.R
import com.evtavio.sdk.data.enums.InternalBannerSize

object FallbackBitmapProvider {
    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }
        // A BitmapDrawable's own bitmap is returned directly, so no drawing happens.
        if (drawable is BitmapDrawable) {
            val bitmapDrawable = drawable
            if (bitmapDrawable.bitmap != null) {
                return bitmapDrawable.bitmap
            }
        }

        return when {
            // Drawables without intrinsic size, such as a ColorDrawable reporting -1, are rendered
            // onto a 1×1 bitmap instead of failing createBitmap.
            drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0 -> {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }
            else -> {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            }
        }.apply {
            val canvas = Canvas(this)
            // Stretches the drawable to fill the whole bitmap. This also changes the drawable's
            // bounds.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
    }

    fun getFallbackBitmap(context: Context, bannerSize: InternalBannerSize?): Bitmap? {
        val fallbackBitmapResourceId: Int = when (bannerSize) {
            InternalBannerSize.MOBILE_LEADERBOARD -> R.drawable.fallback_banner_leaderboard
            else -> R.drawable.fallback_banner_rectangle
        }

        return try {
            drawableToBitmap(ContextCompat.getDrawable(context, fallbackBitmapResourceId))
        } catch (e: Exception) {
            null
        }
    }
}
