/*
 * Inflates a toggle entry row and wires up its three children. The toggle is styled, bound and
 * shown only when the entry carries a toggle model. The name is styled and set as the
 * accessibility label of the info icon. The info icon gets its spoken text, click forwarding and
 * themed drawable. The row is returned without being attached to root.
 */
package app.settings

import accessibility.AccessibilityUtils
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.UCToggle
import icons.IconProvider
import app.consent.model.AriaLabels
import styling.ConsentTheme
import util.ViewInflater

/**
 * Builds a toggle entry row: an optional toggle, the entry name and an info icon that is shown
 * only when a service click callback is given.
 */
object ToggleEntrySectionViews {
    @JvmStatic
    fun buildToggleEntrySectionView(
        context: Context,
        root: ViewGroup,
        theme: ConsentTheme,
        toggleEntry: ToggleEntryModel,
        onServiceClick: ((String) -> Unit)?,
        ariaLabels: AriaLabels,
    ): View {
        val view = ViewInflater.getInflater(context).inflate(
            R.layout.uc_section_component_toggle_entry,
            root,
            false,
        )

        val toggle = view.findViewById<UCToggle>(R.id.uc_section_toggle_entry_toggle)
        val name = view.findViewById<UCTextView>(R.id.uc_section_toggle_entry_name)
        val info = view.findViewById<UCImageView>(R.id.uc_section_toggle_entry_info_icon)

        val toggleModel = toggleEntry.toggle
        // With a null toggle model the toggle is hidden and its content description stays as
        // inflated.
        if (toggleModel != null) {
            toggle.styleToggle(theme)
            toggle.bindLegacy(toggleModel)
            toggle.visibility = View.VISIBLE
            toggle.contentDescription = toggleEntry.name
        } else {
            toggle.visibility = View.GONE
        }

        name.text = toggleEntry.name
        name.contentDescription = toggleEntry.name
        name.styleSmall(theme)
        // Marks the name text as the accessibility label of the info icon.
        name.labelFor = info.id

        AccessibilityUtils.accessibleTouchTarget(info)
        // Without a callback the icon is hidden, yet the listener below is still set;
        // SectionClickListener then ignores clicks.
        info.visibility = if (onServiceClick != null) View.VISIBLE else View.GONE
        // For example, the name "Maps" with serviceInCategoryDetails "details" gives "Maps
        // details".
        info.contentDescription = "${toggleEntry.name} ${ariaLabels.serviceInCategoryDetails}"
        info.setOnClickListener(SectionClickListener(onServiceClick, toggleEntry))
        // styleIcon runs only on a non-null drawable; a null icon clears the image.
        info.setImageDrawable(IconProvider.getInfoIcon(context)?.also { IconProvider.styleIcon(it, theme) })
        // Applied even when the toggle has been hidden above.
        AccessibilityUtils.accessibleTouchTarget(toggle)
        return view
    }
}
