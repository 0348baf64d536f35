/*
 * Sends one authorization request through the connection's action handler. It reads an integer
 * flow type from the app resources, puts it in a bundle, adds the SDK version to the bundle, and
 * passes it on with the API key and callback.
 */
package auth

import android.os.Bundle
import ignite.service.AuthCallback
import `in`.mellavo.wordbingo.R

class AuthorizeAction(
    private val connection: SessionConnection, private val apiKey: String,
    private val callback: AuthCallback
) : () -> Unit {
    override fun invoke() {
        connection.logger?.log("[Ignite Svc Cxn API] authorising with api key: ${connection.clientId}")
        val bundle = Bundle()
        val resources = connection.contextRef.get()?.resources
        // Falls back to 0 when the context has been collected or no resources are available.
        val sdkFlowType = resources?.getInteger(R.integer.sdk_flow_type) ?: 0
        bundle.putInt("sdkFlowTypeKey", sdkFlowType)
        val actionBundle = connection.addSdkVersion(bundle)
        connection.actionHandler?.requestTagged(connection.clientId, apiKey, actionBundle, callback)
    }
}
