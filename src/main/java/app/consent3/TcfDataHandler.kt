/*
 * Maps TCFData to a consent payload on the session, then applies that payload and the TC and AC
 * strings to the given vendors.
 */
package app.consent3

import com.usercentrics.sdk.services.tcf.interfaces.TCFData

internal class TcfDataHandler(
    private val manager: SdkSession,
    private val vendors: List<*>
) : (TCFData) -> Unit {
    override fun invoke(data: TCFData): Unit =
        with(manager) {
            mapTCFConsentPayload(data).run {
                applyConsentPayload(vendors, this)
                // tcString comes from the raw data, while acString comes from the mapped payload.
                applyTcfStrings(vendors, data.tcString, additionalConsentModeData.acString)
            }
        }
}
