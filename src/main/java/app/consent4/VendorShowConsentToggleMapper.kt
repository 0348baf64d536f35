/*
 * Maps a TCF vendor to whether its consent toggle is shown.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorShowConsentToggleMapper : (TCFVendor) -> Boolean {
    override fun invoke(vendor: TCFVendor): Boolean = vendor.showConsentToggle
}
