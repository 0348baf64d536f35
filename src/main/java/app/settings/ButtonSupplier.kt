/*
 * Looks up the section button inside the parent section view on each call.
 */
package app.settings

import com.usercentrics.sdk.ui.components.UCButton

/** Resolves `uc_section_button`. */
class ButtonSupplier(private val parent: ConsentSectionView) :
    () -> UCButton {
    override fun invoke(): UCButton = parent.findViewById(R.id.uc_section_button)
}
