/*
 * Maps a TCF vendor to its legitimate interest consent flag, which may be null.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorLegitimateInterestConsentMapper : (TCFVendor) -> Boolean? {
    override fun invoke(vendor: TCFVendor): Boolean? {
        return vendor.legitimateInterestConsent
    }
}
