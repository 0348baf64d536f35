/*
 * Connects the host app to a system-installed remote service and forwards install, app list, app
 * details, inventory, task and action requests to it. connect registers a connection callback and
 * binds the service. onServiceConnected wraps the binder, gets a provider from the connector,
 * swaps in the provider's logger, connection manager and request workers, then starts
 * authentication; onConnected later tells every registered callback. Each request method only
 * packs its arguments into the params of the current worker, so requests made before binding go to
 * the default workers built with the object. disconnect removes callbacks and unbinds only once
 * none remain, and failures and service loss are reported to all callbacks on the main thread.
 */
package ignite.client

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import app.error.FrameworkException
import app.install.ServiceEventListener
import app.install2.InstallCommand
import app.install2.InstallManager
import app.applications.ApplicationsBaseTask
import app.applications.ApplicationsTask
import app.details.AppDetailsApiCall
import app.details.AppDetailsConnection
import app.inventory.InventoryFetcher
import app.inventory.InventoryTask
import app.actions.ActionPerformer
import app.actions.ActionTask
import app.tasks.TaskInfoFetcher
import app.tasks.TaskInfoTask
import analytics.AnalyticsSender
import auth.AuthConnection
import auth.ServiceConnectionListener
import ignite.service.ActionHandler
import ignite.service.ActionHandlerStub
import logging.Logger2
import installer.RequestBuilder
import installer.TaskMetadataRequest
import `in`.mellavo.wordbingo.R
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The instance itself is passed to both bindService and unbindService, so the same object receives
 * onServiceConnected and onServiceDisconnected and must be the one unbound.
 */
internal class IgniteServiceClient(
    private val context: Context,
    private val clientKey: String
) : ApplicationsApi, ServiceConnectionListener, ServiceEventListener {
    /**
     * Copy-on-write, so a forEach running later on the main thread walks the list as it stood when
     * iteration began, unaffected by connect or disconnect changing it meanwhile.
     */
    private val callbacks = CopyOnWriteArrayList<IConnectionCallback>()

    /**
     * Set in onServiceConnected and cleared on setup failure, service loss or final disconnect;
     * non-null means bound even when authentication hasn't finished.
     */
    private var driver: RemoteServiceApi? = null
    /**
     * Stays null until a provider supplies one, so every logger?.log call before binding does
     * nothing.
     */
    private var logger: Logger2? = null
    private val connector = ConnectorFactory()
    private var connectionManager: AuthConnection? = null
    /**
     * Default workers in use until onServiceConnected replaces each with the provider's; that swap
     * is the only reassignment here.
     */
    private var installer: InstallCommand = InstallManager()
    private var performer: ActionPerformer = ActionTask()
    private var appListFetcher: ApplicationsBaseTask = ApplicationsTask(null, null, null)
    private var appDetailsFetcher: AppDetailsApiCall = AppDetailsConnection()
    private var taskInfoFetcher: TaskInfoFetcher = TaskInfoTask()
    private var inventoryFetcher: InventoryFetcher = InventoryTask()

    private val clientId: String

    /**
     * A missing metaData bundle or missing key both give an empty string, which aborts
     * construction with FrameworkException.
     */
    init {
        val packageName = context.packageName
        val info = context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // Written into the shared companion field, so with several instances the last one
        // constructed wins.
        appPackageName = context.packageName
        clientId = info.metaData?.getString("com.welsavel.ignite.aidl.CLIENT_ID")
                ?: ""
        if (clientId.isEmpty())
            throw FrameworkException(context.getString(R.string.error_cant_read_client_id))
    }

    companion object {
        var appPackageName: String = ""
    }

    override fun install(
        packages: List<String>,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        extras: Bundle,
        userState: Bundle
    ) {
        // extras goes in as metadata and userState as action; whichever installer is current at
        // call time runs it.
        installer.execute(
            InstallCommand.InstallParams(
                callback = callback,
                metadata = extras,
                action = userState,
                context = context,
                data = packages
            )
        )
    }

    override fun connect(callback: IConnectionCallback) {
        logger?.log("[Ignite Svc Cxn API] connect($callback)")
        // The contains check keeps each callback registered once, so a single disconnect call
        // removes it completely.
        with(callbacks) {
            if (!contains(callback)) {
                logger?.log("[Ignite Svc Cxn API] $callback is a new one. Adding to the list of callbacks.")
                add(callback)
            }
        }
        // isConnected tracks authentication, not binding, so a client that is bound but not yet
        // authenticated takes this branch.
        if (!isConnected()) {
            // Only system apps are matched; with several matches the first is taken, and an empty
            // result becomes null through ifEmpty.
            val servicePackage = context.packageManager
                .queryIntentServices(Intent("com.welsavel.ignite.cl.IgniteRemoteService"), PackageManager.MATCH_SYSTEM_ONLY)
                .ifEmpty { null }
                ?.first()
                ?.serviceInfo
                ?.packageName
            if (servicePackage.isNullOrEmpty()) {
                callbacks.forEach { item ->
                    postToMainThread { item.onDisconnected("Connection failed to unknown reason.") }
                }
                AnalyticsSender.sendEvent(context, 110001, "Connection failed to unknown reason.")
            } else {
                val intent = Intent().apply {
                    setClassName(servicePackage, "com.welsavel.ignite.cl.IgniteRemoteService")
                }
                // bindService returning true only means binding started; setup continues
                // asynchronously in onServiceConnected.
                val isBound = context.bindService(
                    intent,
                    this@IgniteServiceClient,
                    Context.BIND_AUTO_CREATE
                )
                if (!isBound) {
                    postToMainThread {
                        callbacks.forEach { it.onDisconnected("Connection failed to unknown reason.") }
                    }
                    AnalyticsSender.sendEvent(context, 110001, "Connection failed to unknown reason.")
                }
            }
        } else {
            // Only the callback passed in is told; callbacks registered earlier already received
            // onConnected.
            postToMainThread { callback.onConnected() }
        }
    }

    override fun disconnect(callback: IConnectionCallback?) {
        logger?.log("[Ignite Svc Cxn API] disconnect($callback)")
        with(callbacks) {
            // A null callback removes nothing but still lets teardown run if the list is already
            // empty.
            if (callback != null) {
                logger?.log("[Ignite Svc Cxn API] removing callback $callback")
                remove(callback)
            }
            if (isEmpty()) {
                // The driver check also covers the case of a bound service whose authentication
                // never completed.
                if (isConnected() || driver != null) {
                    AnalyticsSender.sendEvent(context, 110005, null)
                    connectionManager?.disconnect()
                    context.unbindService(this@IgniteServiceClient)
                    driver = null
                    logger?.log("[Ignite Svc Cxn API] is disconnected")
                }
            }
        }
        // The caller's callback is notified even when other callbacks keep the connection open.
        runOnUiThread {
            callback?.onDisconnected()
        }
    }

    override fun isConnected(): Boolean {
        // False before any provider exists, otherwise whatever the connection manager reports.
        return connectionManager?.isAuthenticated() ?: false
    }

    override fun onConnected() {
        // All callbacks are notified in one main-thread post.
        postToMainThread { callbacks.forEach { it.onConnected() } }
        AnalyticsSender.sendEvent(context, 110000, null)
    }

    override fun getApplicationDetails(
        pkg: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        extras: Bundle,
        userState: Bundle
    ) {
        // Every call goes to the current details worker, the default one until a provider replaces
        // it.
        appDetailsFetcher.execute(
            AppDetailsApiCall.AppDetailsParams(
                data = pkg,
                callback = callback,
                metadata = extras,
                action = userState,
                context = context
            )
        )
    }

    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        extraFilter: Bundle,
        userState: Bundle
    ) {
        // The filter bundle is passed as extras and userState unchanged.
        appListFetcher.execute(
            ApplicationsBaseTask.Params(
                callback = callback,
                extras = extraFilter,
                userState = userState
            )
        )
    }

    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        extras: Bundle,
        userState: Bundle
    ) {
        inventoryFetcher.execute(
            InventoryFetcher.Params(
                callback = callback,
                extras = extras,
                userState = userState
            )
        )
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        fun buildDriver(service: IBinder): RemoteServiceApi {
            // Binder returns the local object when the service runs in this process; otherwise, or
            // when that object isn't an ActionHandler, calls go through a proxy over the binder.
            val api = service.queryLocalInterface("com.welsavel.ignite.cl.aidl.IIgniteServiceAPI")
            return RemoteServiceApi(
                if (api != null && api is ActionHandler) api
                else ActionHandlerStub.Proxy(service)
            )
        }
        val remote = buildDriver(service)
        driver = remote
        @Suppress("TooGenericExceptionCaught")
        try {
            // The version is read over the binder first, so a failing remote call lands in the
            // catch block before any worker is swapped.
            val provider = connector.create(
                service = remote,
                version = remote.version(),
                context = context,
                listener = this,
                clientId = clientId,
                clientKey = clientKey
            )
            AnalyticsSender.sendEvent(context, 110002, null)
            logger = provider.logger
            connectionManager = provider.connectionManager
            taskInfoFetcher = provider.taskInfoFetcher
            inventoryFetcher = provider.inventoryFetcher
            appListFetcher = provider.appListFetcher
            appDetailsFetcher = provider.appDetailsFetcher
            installer = provider.installer
            performer = provider.performer
            logger?.log("onServiceConnected()")
            // The outcome arrives later through the listener; success leads to onConnected.
            connectionManager?.authenticate(AuthConnection.AuthenticateParams)
        } catch (e: Exception) {
            // Falls back to Log.e when the failure came before the provider's logger was assigned.
            logger?.logException(e) ?: Log.e("[Ignite Svc Cxn API]", "failed to connect service", e)
            driver = null
            context.unbindService(this)
            // Snapshots the callbacks and empties the list before notifying, so each is told once
            // and the next connect starts with no stale callbacks.
            val pending = callbacks.toList()
            callbacks.clear()
            postToMainThread {
                pending.forEach { it.onDisconnected(e.message) }
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        logger?.log("onServiceDisconnected()")
        // Callbacks and the provider's workers are kept, only the logger and driver are dropped.
        connectionManager?.disconnect()
        logger = null
        driver = null
        postToMainThread {
            callbacks.forEach { it.onDisconnected(null) }
        }
    }

    override fun performAction(
        type: String,
        command: String,
        parameters: Bundle,
        callback: IResponseCallback<PerformActionResponse, Error, Progress>?
    ) {
        // Arguments are forwarded unchanged to the current performer.
        performer.execute(
            ActionPerformer.Params(
                type = type,
                command = command,
                parameters = parameters,
                callback = callback
            )
        )
    }

    override fun version(): String? {
        // Yields null when no service is bound, because driver is null then.
        return JsonValueConverter.runSafely(this, null, null) {
            logger?.log("[Ignite Svc Cxn API] version()")
            driver?.version()
        }
    }

    override fun cancelTask(taskId: String, body: Bundle) {
        logger?.log("[Ignite Svc Cxn API] cancelTask($taskId)")
        // Built directly from the current driver, logger and connection manager rather than
        // through a worker, so each call captures whatever state exists at that moment.
        RequestBuilder()
            .add(TaskMetadataRequest(driver, logger, connectionManager, TaskMetadataRequest.Params(taskId, body, false)))
            .execute()
    }

    override fun getTaskInfo(
        taskId: String?,
        extras: Bundle,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>?
    ) {
        // A null taskId is passed through to the worker as is.
        taskInfoFetcher.execute(
            TaskInfoFetcher.Params(
                callback = callback,
                extras = extras,
                taskId = taskId
            )
        )
    }

    override fun reportError(error: Error) {
        postToMainThread {
            val message = error.message
            postToMainThread {
                // Every registered callback gets the error's message as a disconnect reason.
                callbacks.forEach {
                    it.onDisconnected(message)
                }
            }
        }
    }
}
