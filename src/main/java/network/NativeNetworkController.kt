package network

import android.net.Uri
import com.draratix.android.sdk.annotation.RetainMethodSignature
import jsbridge.BridgeHost
import jsbridge.JsBridge
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * This class is a bridge for a web resource to create native network requests.
 *
 * @param[config] The configuration holder.
 * @param[bridge] The bridge to the web resource.
 * @param[scope] The coroutine scope.
 * @param[dispatcher] The dispatcher the requests run on, IO by default.
 * */
internal class NativeNetworkController @JvmOverloads constructor(
    private val config: ContextHolder,
    private val bridge: JsBridge,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : NetworkController {
    /**
     * Keyed by callbackId. A null value marks a request that abortRequest has cancelled.
     */
    private val requests = mutableMapOf<String, Job?>()

    /**
     * Exposes request and abortRequest to the web resource under this name. The cast throws if the
     * bridge is not also a BridgeHost.
     */
    init {
        (bridge as BridgeHost).attachInterface(
            "HYPRNativeNetworkController",
            this
        )
    }

    /**
     * Creates a coroutine that handles the actual request and launches it.
     *
     * @param[callbackId] The response-handler callback id.
     * @param[url] The request url.
     * @param[requestData] Optional `String?` containing the data that will be part of the request body.
     * @param[requestType] The request type of this request.
     * @param[mediaType] The content type of the request data.
     * @param[headers] A stringified json of the request headers ({"my-header":"value"}).
     * */
    @RetainMethodSignature
    override fun request(
        callbackId: String,
        url: String,
        requestData: String?,
        requestType: String,
        mediaType: String,
        headers: String
    ) {
        // Runs on the injected dispatcher (IO by default), so the HTTP call never blocks the
        // calling thread.
        val job = scope.launch(dispatcher, start = CoroutineStart.LAZY) {
            val requestUrl = Uri.parse(url)
            // Yields null when the configured timeout elapses, cancelling the request in flight.
            val result = withTimeoutOrNull(config.mraidConfig.networkRequestTimeoutMs) {
                HttpRequest.request(
                    url = requestUrl,
                    data = requestData,
                    dataType = mediaType,
                    headers = parseHeaders(headers),
                    requestType = requestType
                )
            }

            // Arguments are id, status (-1 when no response), body (only on Success), and error
            // text (null on success).
            bridge.callJs(
                "HYPRNativeNetworkControllerCallback",
                arrayOf(
                    callbackId,
                    result?.statusCode ?: -1,
                    (result as? HttpResponse.Success)?.result,
                    when {
                        result == null -> "Request timed out"
                        result is HttpResponse.Failure -> result.message
                        else -> null
                    }
                )
            )?.also {
                // The entry is dropped only when callJs returns non-null.
                synchronized(requests) { requests.remove(callbackId) }
            }
        }
        // Stored so abortRequest can find the job; reusing a callbackId replaces the earlier job.
        synchronized(requests) { requests[callbackId] = job }
        job.start()
    }

    /**
     * Cancels a created request's coroutine job.
     *
     * @param[callbackId] The response-handler callback id.
     * */
    @RetainMethodSignature
    override fun abortRequest(callbackId: String) {
        // An unknown callbackId is ignored. A known one keeps its key with a null job.
        synchronized(requests) {
            requests[callbackId]?.cancel()
            requests[callbackId] = null
        }
    }
}
