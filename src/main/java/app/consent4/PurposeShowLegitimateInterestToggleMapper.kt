/*
 * Maps a TCF purpose to whether its legitimate interest toggle is shown.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeShowLegitimateInterestToggleMapper : (TCFPurpose) -> Boolean {
    override fun invoke(purpose: TCFPurpose): Boolean = purpose.showLegitimateInterestToggle
}
