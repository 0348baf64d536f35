/*
 * Looks up the section toggle inside the parent section view on each call.
 */
package app.settings

import com.usercentrics.sdk.ui.components.UCToggle

/** Resolves `uc_section_toggle`. */
class ToggleSupplier(private val parent: ConsentSectionView) :
    () -> UCToggle {
    override fun invoke(): UCToggle = parent.findViewById(R.id.uc_section_toggle)
}
