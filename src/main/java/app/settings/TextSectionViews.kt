/*
 * Builds a text card from TextSectionData and returns it without attaching it to root. The title
 * and the description fill the two text lines of the shared title layout, and each line is hidden
 * when its value is null or blank. The link and then the tags are appended to the separator
 * flexbox, so a link always comes before the tag labels. With no link and no tags the flexbox
 * stays empty.
 */
package app.settings

import accessibility.AccessibilityUtils
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.usercentrics.sdk.ui.components.UCTextView
import links.LinkView
import styling.ConsentTheme
import util.DensityUtils
import util.ViewInflater

/**
 * Builds the text section: optional title, description and link, followed by one styled label
 * per tag.
 */
object TextSectionViews {
    @JvmStatic
    fun buildTextSectionView(
        context: Context,
        root: ViewGroup,
        theme: ConsentTheme,
        textSection: TextSectionData,
    ): View {
        val palette = theme.colorPalette
        val view = ViewInflater.getInflater(context).inflate(
            R.layout.uc_section_component_title,
            root,
            false,
        )

        // Title (`uc_section_component_title`); hidden when null or blank.
        val title = view.findViewById<UCTextView>(R.id.uc_section_component_title)
        if (textSection.title.isNullOrBlank()) {
            title.visibility = View.GONE
        } else {
            title.text = textSection.title
            title.styleBody(theme, isBold = true)
        }

        // Description (`uc_section_component_update_time`); hidden when null or blank.
        val body = view.findViewById<UCTextView>(R.id.uc_section_component_update_time)
        if (textSection.description.isNullOrBlank()) {
            body.visibility = View.GONE
        } else {
            // Visibility is set explicitly here, while the title branch leaves its view as
            // inflated.
            body.visibility = View.VISIBLE
            body.text = textSection.description
            body.styleBody(theme)
        }

        val separator = view.findViewById<FlexboxLayout>(R.id.uc_section_separator)

        // Optional link, followed by its accessibility setup.
        textSection.link?.let { linkModel ->
            val linkView = LinkView(context)
            // The link view is styled and bound before it is added to the separator, and its
            // accessibility setup runs only after it is in the separator.
            linkView.styleMedium(theme)
            linkView.bindLegacy(linkModel)
            separator.addView(linkView)
            AccessibilityUtils.createAccessibilityLinkOrButton(linkView)
        }

        // One label per tag, in list order; an empty list adds nothing.
        textSection.tags.forEach { labelText ->
            val label = ViewInflater.getInflater(context).inflate(
                R.layout.uc_layer_tab_label,
                separator,
                false,
            ) as UCTextView
            label.text = labelText

            // Same bordered box as the history table header: 2dp corners, a 1dp tabs-border
            // stroke, and a fill only when layerBackgroundColor is non-null.
            val shape = GradientDrawable().apply {
                setShape(GradientDrawable.RECTANGLE)
                cornerRadius = DensityUtils.dpToPx(2, context).toFloat()
                setStroke(DensityUtils.dpToPx(1, context), palette.tabsBorderColor)
                palette.layerBackgroundColor?.let { setColor(it) }
            }
            label.background = shape
            label.styleBody(theme)

            separator.addView(label)
        }

        return view
    }
}
