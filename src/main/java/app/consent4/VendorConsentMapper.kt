/*
 * Maps a TCF vendor to its consent flag, which may be null.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorConsentMapper : (TCFVendor) -> Boolean? {
    override fun invoke(vendor: TCFVendor): Boolean? = vendor.consent
}
