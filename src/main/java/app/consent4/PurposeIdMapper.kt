/*
 * Maps a TCF purpose to its integer id, never null.
 */
package app.consent4

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

object PurposeIdMapper : (TCFPurpose) -> Int {
    override fun invoke(purpose: TCFPurpose): Int = purpose.id
}
