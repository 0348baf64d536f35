/*
 * Checks the endpoint with URLUtil.isValidUrl and, only when it fails, dispatches
 * HYPRErrorInvalidEndpoint naming the endpoint; valid endpoints produce nothing.
 */
package app.core2

import android.webkit.URLUtil
import app.core.HyprError

internal class EndpointValidator(
    private val core: SdkController,
    private val endpoint: String
) {
    suspend fun run() {
        val errorEventDispatcher = core.delegate.f()
        if (!URLUtil.isValidUrl(endpoint)) {
            errorEventDispatcher.dispatcher.a(HyprError.HYPRErrorInvalidEndpoint, "Invalid Endpoint: $endpoint", 4)
        }
    }
}
