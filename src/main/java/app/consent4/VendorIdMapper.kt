/*
 * Maps a TCF vendor to its integer id, never null.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object VendorIdMapper : (TCFVendor) -> Int {
    override fun invoke(vendor: TCFVendor): Int {
        return vendor.id
    }
}
