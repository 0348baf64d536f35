/*
 * Tests a vendor for implicit legitimate interest by passing its purposes, legitimate interest
 * purposes and special purposes to the manager's check.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

class VendorImplicitLegitimateInterestPredicate(
    private val manager: TcfConsentManager,
) : (TCFVendor) -> Boolean {
    override fun invoke(vendor: TCFVendor): Boolean = manager.hasImplicitLegitimateInterest(
        vendor.purposes,
        vendor.legitimateInterestPurposes,
        vendor.specialPurposes,
    )
}
