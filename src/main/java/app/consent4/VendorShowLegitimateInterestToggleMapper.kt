/*
 * Maps a TCF vendor to whether its legitimate interest toggle is shown.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorShowLegitimateInterestToggleMapper : (TCFVendor) -> Boolean {
    override fun invoke(vendor: TCFVendor): Boolean = vendor.showLegitimateInterestToggle
}
