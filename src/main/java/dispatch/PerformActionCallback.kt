/*
 * Routes the host's answers to a perform-action request into the client's IResponseCallback:
 * handleData carries an error JSON, onRequestSkipped the success JSON, onRequestFailed the start
 * notice and onRequestCompleted the scheduled notice, which go to handleErrorJson, notifySuccess,
 * notifyStarted and notifyScheduled in that order, with the ActionState where the helper takes
 * one.
 */
package dispatch

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.client.JsonValueConverter
import installer.ActionState
import logging.Logger2
import util.Preconditions

/** Answer of a perform-action request. */
internal class PerformActionCallback(
    private val logger: Logger2?,
    private val actionHandler: ActionState,
    private val callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
    fallbackEnabled: Boolean
) : TaskResponseHandler(fallbackEnabled) {

    override fun handleData(data: String?) {
        logger?.log("Perform action failed with data: $data")
        handleErrorJson(data, actionHandler, callback)
    }

    override fun onRequestSkipped(data: String?) {
        logger?.log("Perform action success $data")
        // Null success data ends here with nothing reported to the callback.
        if (data == null) return
        val responseData = Data.fromJson(data)
        // The JSON is wrapped in a Data envelope whose jsonData holds the PerformActionResponse; a
        // failed conversion goes to Preconditions.fail instead of the callback.
        val response = JsonValueConverter.fromJson(responseData.jsonData, PerformActionResponse::class)
            ?: Preconditions.fail("Unable to parse json")
        notifySuccess(response, callback, actionHandler)
    }

    override fun onRequestFailed(data: String?) {
        logger?.log("Perform action start $data")
        notifyStarted(data, callback)
    }

    override fun onRequestCompleted(data: String?) {
        logger?.log("Perform action scheduled")
        notifyScheduled(data, callback)
    }
}
