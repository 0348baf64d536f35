/*
 * On every call, asks the host fragment for uc_tertiary_ui_label; nothing is cached.
 */
package consent.ui

import com.usercentrics.sdk.ui.components.UCTextView

internal class TertiaryTextViewLookup(
  private val host: ConsentDialogFragment
) : () -> UCTextView {
  override fun invoke(): UCTextView = host.findViewById(R.id.uc_tertiary_ui_label)
}
