/*
 * Maps a TCF purpose to its legitimate interest consent flag, possibly null.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeLegitimateInterestConsentMapper : (TCFPurpose) -> Boolean? {
    override fun invoke(purpose: TCFPurpose): Boolean? = purpose.legitimateInterestConsent
}
