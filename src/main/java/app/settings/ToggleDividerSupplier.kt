/*
 * Looks up the toggle divider inside the parent section view on each call.
 */
package app.settings

import android.view.View

/** Resolves `uc_toggle_divider`. */
class ToggleDividerSupplier(private val parent: ConsentSectionView) :
    () -> View {
    override fun invoke(): View = parent.findViewById(R.id.uc_toggle_divider)
}
