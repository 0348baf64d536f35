/*
 * Looks up the section title text view inside the parent section view on each call.
 */
package app.settings

import com.usercentrics.sdk.ui.components.UCTextView

/** Resolves `uc_section_title`. */
class TitleTextViewSupplier(private val parent: ConsentSectionView) :
    () -> UCTextView {
    override fun invoke(): UCTextView = parent.findViewById(R.id.uc_section_title)
}
