/*
 * On every call, asks the host fragment for uc_secondary_ui_lay; nothing is cached.
 */
package consent.ui

import android.widget.LinearLayout

internal class SecondaryLinearLayoutLookup(
  private val host: ConsentDialogFragment
) : () -> LinearLayout {
  override fun invoke(): LinearLayout = host.findViewById(R.id.uc_secondary_ui_lay)
}
