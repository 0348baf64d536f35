/*
 * Attaches open measurement to the controller's offer web view. When the controller holds a
 * session that has no measurer yet, it creates one for the ad view id and starts it on that web
 * view, logging any JSON error instead of throwing it.
 */
package app.draratix.presenter

import com.draratix.android.sdk.utility.DraraTixLog
import app.cylalix.OmidMeasurement
import org.json.JSONException

internal class OmSessionStarter(
    private val presenter: BaseViewController,
    private val adViewId: String
) {
    fun start() {
        DraraTixLog.d("startOMSession")
        // With no session on the controller, nothing happens beyond the log line.
        presenter.omSession?.let {
            val webView = presenter.offerView.webView
            // A measurer that is already set is left alone, so repeat calls never restart
            // tracking.
            if (it.measurer != null) {
                DraraTixLog.d("Existing Ad Session already exists.")
            } else {
                try {
                    it.measurer = OmidMeasurement(it.sdkSession, adViewId)
                    it.measurer?.startSession(webView)
                } catch (jsonException: JSONException) {
                    DraraTixLog.d("Error starting js om ad session - ${jsonException.localizedMessage}")
                }
            }
        }
    }
}
