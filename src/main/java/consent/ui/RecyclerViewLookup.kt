/*
 * On every call, asks the host fragment for uc_dialog_list; nothing is cached.
 */
package consent.ui

import androidx.recyclerview.widget.RecyclerView

class RecyclerViewLookup(
  private val host: ConsentDialogFragment
) : () -> RecyclerView {
  override fun invoke(): RecyclerView = host.findViewById(R.id.uc_dialog_list)
}
