/*
 * On every call, asks the host fragment for uc_primary_ui_lay; nothing is cached.
 */
package consent.ui

import android.widget.LinearLayout

internal class PrimaryLinearLayoutLookup(
  private val host: ConsentDialogFragment
) : () -> LinearLayout {
  override fun invoke(): LinearLayout = host.findViewById(R.id.uc_primary_ui_lay)
}
