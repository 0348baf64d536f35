/*
 * A TCF vendor with its consent and legitimate-interest checked flags.
 */
package app.consent3

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

data class VendorProps(val checked: Boolean, val legitimateInterestChecked: Boolean, val vendor: TCFVendor)
