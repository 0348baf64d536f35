/*
 * Declares the base for install commands, a BaseConnection built from an optional action handler
 * and logger. Each subclass implements `execute`, which receives every input for an install in one
 * InstallParams value.
 */
package app.install2

import android.content.Context
import android.os.Bundle
import app.install.BaseConnection
import ignite.service.ActionHandler
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import logging.Logger2

/**
 * Installs one or more apps.
 */
abstract class InstallCommand(
    actionHandler: ActionHandler?,
    logger: Logger2?,
) : BaseConnection(actionHandler, logger) {

    /**
     * Holds the package names in `data`, the optional response callback and context, and separate
     * metadata and action bundles.
     */
    data class InstallParams(
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val metadata: Bundle,
        val action: Bundle,
        val context: Context?,
        val data: List<String>,
    ) {
        /**
         * Labels the output "Params" and prints every field, each through its own toString.
         */
        override fun toString(): String =
            "Params(callback=$callback, metadata=$metadata, action=$action, context=$context, data=$data)"
    }

    abstract fun execute(
        params: InstallParams,
    )
}
