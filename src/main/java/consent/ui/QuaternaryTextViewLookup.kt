/*
 * On every call, asks the host fragment for uc_quaternary_ui_label; nothing is cached.
 */
package consent.ui

import com.usercentrics.sdk.ui.components.UCTextView

internal class QuaternaryTextViewLookup(
  private val host: ConsentDialogFragment
) : () -> UCTextView {
  override fun invoke(): UCTextView = host.findViewById(R.id.uc_quaternary_ui_label)
}
