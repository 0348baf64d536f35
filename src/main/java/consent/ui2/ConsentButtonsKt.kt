/*
 * Builds the two dismiss controls of the consent layout: an icon-only close button at the end
 * edge, and a text link with a back arrow that continues without accepting. Both take their look
 * from the theme first. The listener's message overrides for text color, link color and underline
 * then replace it. Clicks on either go to a ButtonClickListener built from the same listener, each
 * with its own integer code.
 */
package consent.ui2

import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.appcompat.widget.LinearLayoutCompat
import banner.LegalLinkListener
import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.components.UCTextView
import density.dpToPx
import icons.IconProvider
import theming.ConsentTheme

internal fun LinearLayoutCompat.addCloseButton(
    theme: ConsentTheme,
    callback: LegalLinkListener
) {
    val closeIcon = IconProvider.getCloseIcon(context)

    closeIcon?.let {
        IconProvider.styleIcon(it, theme)
    }
    // This runs after styleIcon, so the custom text color replaces the theme tint; SRC_IN keeps
    // the icon's shape and paints it in that color.
    callback.message.customTextColor?.toInt()?.let {
        closeIcon?.colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN)
    }

    val closeButton = UCImageView(context).apply {
        // The 13dp padding on every side enlarges the touch area around the icon without enlarging
        // the icon.
        val padding = 13.dpToPx(context)
        setPaddingRelative(padding, padding, padding, padding)
        setOnClickListener(ButtonClickListener(callback, 1))
        setImageDrawable(closeIcon)

        val outValue = TypedValue()
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackgroundBorderless,
            outValue,
            true
        )
        setBackgroundResource(outValue.resourceId)
        // Screen readers announce the close button with the listener's aria label.
        contentDescription = callback.ariaLabels.closeButton
    }

    val closeLayoutParams = LinearLayoutCompat.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    closeLayoutParams.gravity = Gravity.END
    closeLayoutParams.marginStart = 0
    closeLayoutParams.marginEnd = 4.dpToPx(context)

    addView(closeButton, closeLayoutParams)
}

/**
 * Adds an end-aligned, clickable row that holds the close-link text followed by a back arrow,
 * padded on all sides by the page gutters.
 */
internal fun LinearLayoutCompat.addContinueWithoutAccepting(
    theme: ConsentTheme,
    callback: LegalLinkListener
) {
    val closeLabel = UCTextView(context)
    closeLabel.text = callback.closeLink
    closeLabel.styleSmall(theme, spacingIncluded = true)
    closeLabel.includeFontPadding = false

    // The underline is added only when the override is explicitly true; null or false leaves the
    // theme style.
    callback.message.customUnderlineLink?.let {
        if (it) {
            closeLabel.paintFlags = closeLabel.paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
        }
    }
    callback.message.customTextColor?.let {
        closeLabel.setTextColor(it.toInt())
    }

    // This is set after the plain text color, so when both overrides exist the link color wins.
    callback.message.customLinkTextColor?.let {
        closeLabel.setTextColor(it.toInt())
    }

    val closeLayout = LinearLayoutCompat(context)
    closeLayout.orientation = LinearLayoutCompat.HORIZONTAL

    val outValue = TypedValue()
    closeLayout.context.theme.resolveAttribute(
        android.R.attr.selectableItemBackground,
        outValue,
        true
    )
    closeLayout.setBackgroundResource(outValue.resourceId)

    val padding = resources.getDimensionPixelOffset(R.dimen.uc2_page_gutters)
    closeLayout.setPaddingRelative(padding, padding, padding, padding)
    closeLayout.setOnClickListener(ButtonClickListener(callback, 0))

    val labelParams = LinearLayoutCompat.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    closeLayout.addView(closeLabel, labelParams)

    val backButtonIcon = IconProvider.getBackButtonIcon(context)

    backButtonIcon?.let {
        IconProvider.styleIcon(it, theme)
    }

    // Unlike the close icon, the arrow follows only the link color override, not the plain text
    // color.
    callback.message.customLinkTextColor?.let {
        backButtonIcon?.colorFilter = PorterDuffColorFilter(it.toInt(), PorterDuff.Mode.SRC_IN)
    }

    val backView = UCImageView(context)
    backView.setImageDrawable(backButtonIcon)
    // The arrow is turned 180 degrees around the vertical axis for left-to-right locales and left
    // as drawn for right-to-left ones, judged from the label's text locale.
    backView.rotationY = if (TextUtils.getLayoutDirectionFromLocale(closeLabel.textLocale) == View.LAYOUT_DIRECTION_RTL) 0f else 180f

    val imageParams = LinearLayoutCompat.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
    closeLayout.addView(backView, imageParams)

    val closeLayoutParams = LinearLayoutCompat.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    closeLayoutParams.gravity = Gravity.END

    addView(closeLayout, closeLayoutParams)
}
