/*
 * Waits one second after being invoked, then stops loading and destroys the offer view's web view
 * on the main dispatcher.
 */
package app.draratix.presenter

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DelayedWebViewDestroyLambda(
    private val timer: WebTrafficActivityPresenter
) {
    suspend operator fun invoke() {
        DraraTixLog.d("Delaying destroying webview for 1s")
        delay(1000L)
        // The delay runs off the main thread, but the web view calls need the main dispatcher.
        withContext(Dispatchers.Main) {
            val offerView = timer.getOfferView()
            offerView.getWebView().stopLoading()
            timer.getOfferView().destroyWebView()
        }
    }
}
