/*
 * Suspends while the session's TCF service produces TCFData, then returns it unchanged.
 */
package app.consent3

import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import app.update.ConsentUpdate

internal class TcfDataFetcher(private val consentManager: SdkSession) {
    suspend operator fun invoke(update: ConsentUpdate<*, *>): TCFData =
        consentManager.tcfService().getTCFData()
}
