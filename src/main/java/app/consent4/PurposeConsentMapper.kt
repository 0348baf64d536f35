/*
 * Maps a TCF purpose to its consent flag, which may be null.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeConsentMapper : (TCFPurpose) -> Boolean? {
    override fun invoke(purpose: TCFPurpose): Boolean? = purpose.consent
}
