/*
 * Wires one bound host into a set of task objects. create makes one logger and one
 * SessionConnection and hands the same service, logger and session to every task, so they all work
 * on the session that connectionManager exposes.
 */
package ignite.client

import android.content.Context
import app.actions.ActionPerformer
import app.actions.ActionTask
import app.applications.ApplicationsBaseTask
import app.applications.ApplicationsTask
import app.details.AppDetailsApiCall
import app.details.AppDetailsConnection
import app.install2.InstallCommand
import app.install2.InstallManager
import app.inventory.InventoryFetcher
import app.inventory.InventoryTask
import app.tasks.TaskInfoFetcher
import app.tasks.TaskInfoTask
import auth.AuthConnection
import auth.ServiceConnectionListener
import auth.SessionConnection
import logging.LogcatLogger
import logging.Logger2
import java.lang.ref.WeakReference

/** Builds the parts that talk to a bound host, all sharing one session. */
class ConnectorFactory {
    fun create(
        service: RemoteServiceApi,
        version: String?,
        context: Context,
        listener: ServiceConnectionListener,
        clientId: String,
        clientKey: String
    ): Components {
        // Each create call starts a new logger and session; calling it twice gives two independent
        // sets of components.
        val logger = LogcatLogger()
        logger.log("[Ignite Svc Cxn API] host version $version")
        // The context and listener are held through WeakReference, so the session does not keep
        // them alive; clientId and clientKey are passed on unchanged.
        val session = SessionConnection(logger, service, WeakReference(context), WeakReference(listener), clientId, clientKey)
        return Components(
            logger = logger,
            connectionManager = session,
            taskInfoFetcher = TaskInfoTask(service, logger, session),
            inventoryFetcher = InventoryTask(service, logger, session),
            appListFetcher = ApplicationsTask(service, logger, session),
            appDetailsFetcher = AppDetailsConnection(service, logger, session),
            installer = InstallManager(service, logger, session),
            performer = ActionTask(service, logger, session)
        )
    }

    /**
     * Plain holder typed by the interfaces, so callers see AuthConnection, InstallCommand and the
     * rest rather than the concrete task classes.
     */
    class Components(
        val logger: Logger2,
        val connectionManager: AuthConnection,
        val taskInfoFetcher: TaskInfoFetcher,
        val inventoryFetcher: InventoryFetcher,
        val appListFetcher: ApplicationsBaseTask,
        val appDetailsFetcher: AppDetailsApiCall,
        val installer: InstallCommand,
        val performer: ActionPerformer
    )
}
