package app.details

import android.content.Context
import android.os.Bundle
import app.install.BaseConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.service.ActionHandler
import logging.Logger2

/**
 * API call for getting app details.
 */
abstract class AppDetailsApiCall(
    actionHandler: ActionHandler?,
    logger: Logger2?
) : BaseConnection(actionHandler, logger) {
    /**
     * Executes the API call to retrieve app details.
     *
     * @param params Parameters containing request data, callbacks, and metadata
     */
    abstract fun execute(params: AppDetailsParams)

    /**
     * Parameters for app details API call.
     *
     * @property data Input data
     * @property callback Callback for error handling and response
     * @property metadata Bundle containing app metadata
     * @property action Bundle containing action parameters
     * @property context Optional Android context
     */
    data class AppDetailsParams(
        val data: String,
        val callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle,
        val context: Context?
    ) {
        // Prints every field under the shorter name "Params" instead of the data class default
        // "AppDetailsParams". The raw data string, callback, both Bundles and context appear
        // verbatim, so any log line built from this carries the full input.
        override fun toString(): String =
            "Params(data=$data, callback=$callback, metadata=$metadata, action=$action, context=$context)"
    }
}
