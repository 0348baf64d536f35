/*
 * On every call, asks the host fragment for uc_azr_logo; nothing is cached.
 */
package consent.ui

import com.usercentrics.sdk.ui.components.UCImageView

class ImageViewLookup(
  private val host: ConsentDialogFragment
) : () -> UCImageView {
  override fun invoke(): UCImageView = host.findViewById(R.id.uc_azr_logo)
}
