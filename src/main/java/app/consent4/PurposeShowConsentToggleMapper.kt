/*
 * Maps a TCF purpose to whether its consent toggle is shown, never null.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeShowConsentToggleMapper : (TCFPurpose) -> Boolean {
    override fun invoke(purpose: TCFPurpose): Boolean = purpose.showConsentToggle
}
