/*
 * Base for fetching the host's package inventory. Subclasses implement execute with a Params
 * value, and logging and the action handler come from BaseConnection.
 */
package app.inventory

import android.os.Bundle
import app.install.BaseConnection
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.service.ActionHandler
import logging.Logger2

/** Fetches the packages the host has installed for this app. */
abstract class InventoryFetcher(actionHandler: ActionHandler?, logger: Logger2?) : BaseConnection(actionHandler, logger) {
    abstract fun execute(params: Params)

    /**
     * The callback may be null. The extras and userState bundles are always required.
     */
    data class Params(
        val callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        val extras: Bundle,
        val userState: Bundle
    )
}
