/*
 * Sends an HTTP request on behalf of script code and reports the outcome through the JS bridge:
 * the config string is parsed, performRequest runs on the IO dispatcher with a text body reader,
 * and the result becomes a JSON object handed to the named callback along with the callback id.
 */
package network

import bridge.JsBridge
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun sendRequestLambda(
    callbackId: String,
    url: String,
    method: String,
    networkController: NativeNetworkController,
    data: String?,
    requestConfig: String,
    callbackName: String,
) {
    try {
        DraraTixLog.d("Network request $callbackId to $url with method $method")
        // Get the configuration to use to make the request
        val contextHolder = networkController.config
        val requestConfigJson = RequestConfigJson.parse(requestConfig)
        // performRequest returns failures as ErrorResult rather than throwing; a 404 makes the
        // input stream throw, so the result is an ErrorResult carrying code 404.
        val networkResult = withContext(Dispatchers.IO) {
            performRequest(
                url,
                requestConfigJson,
                method,
                contextHolder,
                data,
                { readTextSafeLambda() }
            )
        }
        // Perform the request and assign the result to networkResult
        // Build JSON result based on the NetworkResult
        when (networkResult) {
            is NetworkResult -> {
                DraraTixLog.d("Network response returned with ${networkResult.payload}")
                val jsonObject = JSONObject()
                // With callbackName cb and id 7 the script run is cb('7', {...}); where the object
                // holds the written headers, the code and the body.
                RequestConfigJson.writeHeaders(jsonObject, networkResult.headers)
                jsonObject.put("code", networkResult.code())
                jsonObject.put("body", networkResult.payload)
                // Attempt to execute callback with result
                (networkController.bridge as JsBridge).evaluate(
                    "$callbackName('$callbackId', $jsonObject);"
                )
            }
            is ErrorResult -> {
                val jsonObject = JSONObject()
                jsonObject.put("code", networkResult.code())
                jsonObject.put("error", networkResult.name)
                // Attempt to execute callback with error
                (networkController.bridge as JsBridge).evaluate(
                    "$callbackName('$callbackId', $jsonObject);"
                )
            }
        }
    } catch (iae: kotlin.IllegalArgumentException) {
        // Only IllegalArgumentException is caught here; code -1 sets this case apart from the 0
        // that performRequest reports when no response code was read.
        DraraTixLog.e("Error making request to url: ${iae.message}")
        val jsonObject = JSONObject()
        jsonObject.put("code", -1)
        jsonObject.put("error", "Exception making network request")
        (networkController.bridge as JsBridge).evaluate(
            "$callbackName('$callbackId', $jsonObject);"
        )
    }
    // Reached after either path above; the entry is set to null while holding the map's own lock.
    synchronized(networkController.requests) { networkController.requests[callbackId] = null }
}
