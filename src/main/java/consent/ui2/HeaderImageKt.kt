/*
 * Adds the header at the top of the consent layout based on the listener's header image. It shows
 * a full-width banner image, an aligned logo, or an invisible spacer when there is no header image
 * or no listener. Each variant's margins depend on whether a close link or close icon is present;
 * when one is, the gutter next to the header's top or bottom is dropped. The image and logo views
 * share the main_header id and carry the logo alt text.
 */
package consent.ui2

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import banner.LegalLinkListener
import com.tapjoy.internal.a0
import com.usercentrics.sdk.ui.components.UCImageView
import density.dpToPx
import consent.ui2.HeaderImage
import app.consent3.TextAlignment

private val defaultAlignment = TextAlignment.START

internal fun LinearLayoutCompat.addHeaderImage(
    cornerRadius: Float,
    listener: LegalLinkListener?
) {
    // This is true when the listener has a close link or shows a close icon; a null listener
    // counts as false.
    val hasHeaderPadding = listener?.run {
        closeLink != null || closeIcon
    } ?: false

    val contentDescription = listener?.ariaLabels?.logoAltTag

    when (val headerImage = listener?.headerImage) {
        is HeaderImage.Image -> {
            val params = LinearLayoutCompat.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            val gutter = resources.getDimensionPixelOffset(R.dimen.uc2_page_gutters)
            params.marginStart = 0
            params.marginEnd = 0
            params.topMargin = 0
            params.bottomMargin = if (!hasHeaderPadding) gutter else 0

            // This caps the banner at one third of the physical screen height. For example, a 2400
            // px tall display allows at most 800 px; the cap is skipped if the height reads 0.
            val actualDisplayHeight = Resources.getSystem().displayMetrics.heightPixels

            val view = UCImageView(context).apply {
                id = R.id.main_header
                setImage(headerImage.image)
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.CENTER_CROP
                this.contentDescription = contentDescription
                setCornerSettings(UCImageView.a_2(cornerRadius, cornerRadius))
                if (actualDisplayHeight > 0) {
                    maxHeight = actualDisplayHeight / 3
                }
            }

            addView(view, params)
        }
        is HeaderImage.Logo -> {
            val alignment = headerImage.alignment ?: defaultAlignment
            // The logo height comes from the given dp value converted to pixels, or else from the
            // default logo header dimension.
            val height = headerImage.heightInDp?.dpToPx(context)
                ?: resources.getDimensionPixelOffset(R.dimen.uc2_logo_header_height).toLong()
            val params = LinearLayoutCompat.LayoutParams(MATCH_PARENT, height.toInt())

            val gutter = resources.getDimensionPixelOffset(R.dimen.uc2_page_gutters)
            params.marginStart = gutter
            params.marginEnd = gutter
            params.topMargin = if (!hasHeaderPadding) gutter else 0
            params.bottomMargin = gutter

            val view = UCImageView(context).apply {
                id = R.id.main_header

                setImage(headerImage.image)
                // Each alignment maps to the matching fit scale type, so the logo keeps its aspect
                // ratio and sits at the start, center or end.
                scaleType = when (alignment) {
                    TextAlignment.START -> ImageView.ScaleType.FIT_START
                    TextAlignment.CENTER -> ImageView.ScaleType.FIT_CENTER
                    TextAlignment.END -> ImageView.ScaleType.FIT_END
                    else -> {
                        a0.a()
                        return
                    }
                }
                this.contentDescription = contentDescription
            }

            addView(view, params)
        }
        HeaderImage.None, null -> {
            // The spacer is invisible rather than gone, so it still takes up its height in the
            // layout.
            val backgroundHeightVisibility = View.INVISIBLE

            val height = height

            val params = LinearLayoutCompat.LayoutParams(MATCH_PARENT, height)
            val gutter = resources.getDimensionPixelOffset(R.dimen.uc2_page_gutters)
            params.marginStart = 0
            params.topMargin = 0
            params.marginEnd = 0
            params.bottomMargin = if (!hasHeaderPadding) gutter else 0

            val view = View(context).apply {
                visibility = backgroundHeightVisibility
            }

            addView(view, params)
        }
    }
}
