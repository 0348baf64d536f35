/*
 * Looks up the section description view inside the parent section view on each call.
 */
package app.settings

import android.view.View

/** Resolves `uc_section_description`. */
class DescriptionViewSupplier(private val parent: ConsentSectionView) :
    () -> View {
    override fun invoke(): View = parent.findViewById(R.id.uc_section_description)
}
