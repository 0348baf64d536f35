/*
 * Looks up the section container inside the parent section view on each call.
 */
package app.settings

import android.view.ViewGroup

/** Resolves `uc_section_container`. */
class ContainerViewSupplier(private val parent: ConsentSectionView) :
    () -> ViewGroup {
    override fun invoke(): ViewGroup = parent.findViewById(R.id.uc_section_container)
}
