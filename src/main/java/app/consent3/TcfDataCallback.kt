/*
 * On receiving TCF data, maps it to a consent payload through the controller, then stores the
 * entries captured at construction together with that payload.
 */
package app.consent3

import com.usercentrics.sdk.services.tcf.interfaces.TCFData

class TcfDataCallback(
    private val controller: SdkSession,
    private val entries: List<ControlPointEntry>
) : (TCFData) -> Unit {
    override fun invoke(data: TCFData) {
        val tCFConsent = this.controller.mapTCFConsentPayload(data)
        this.controller.storeEntries(this.entries, tCFConsent)
    }
}
