/*
 * Sends the current power-save state to the offer web view by launching a SendPowerStateJob in the
 * scope of the presenter's config, cast to a listener.
 */
package app.draratix.presenter

import app.powersave.PowerSaveModeListener
import app.powersave.SendPowerStateJob
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.launch

class PowerStateReportLambda(
    private val presenter: BaseViewController
) {
    suspend operator fun invoke() {
        DraraTixLog.d("Reporting power state to webview")
        val listener = presenter.getConfig() as PowerSaveModeListener
        val webView = presenter.getOfferView()
        listener.launch { SendPowerStateJob(listener, webView).invoke() }
    }
}
