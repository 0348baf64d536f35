/*
 * Runs one install request on the manager. It first adds resource flags to the request metadata. A
 * list of more than one name goes straight to installAll. A single name is resolved to an app,
 * validated, and then sent through the install chain. The action keeps nothing beyond its
 * constructor arguments, and callers run it as a plain function.
 */
package app.install2

import app.install2.InstallCommand.InstallParams

/**
 * Command that installs one or more applications and messages back their status.
 * */
class InstallAction(
    private val manager: InstallManager,
    private val params: InstallParams,
    private val allowInstall: Boolean,
    private val allowRetry: Boolean
) : () -> Unit {
    /**
     * Read from the manager on every access; when it is null, the `?.` calls skip logging.
     */
    private val logger get() = manager.logger

    override fun invoke() {
        logger?.log("install(${params.data}, ${params.callback})")
        // Every later step receives this flagged bundle, not the raw `params.metadata`.
        val actionData = manager.addResourceFlags(
            context = params.context,
            extras = params.metadata
        )

        val names = params.data
        // An empty list also takes the else branch, where `first()` throws NoSuchElementException.
        if (names.size > 1) {
            // `allowInstall` and `allowRetry` are passed positionally as `isAuthenticated` and
            // `isInvalidMetadata`.
            manager.installAll(
                apps = names,
                metadata = actionData,
                params = params,
                isAuthenticated = allowInstall,
                isInvalidMetadata = allowRetry
            )
        } else {
            val packageName = names.first()
            val app = manager.appResolver.resolve(packageName, actionData, params.context)
            val callback = params.callback
            // The app may be null at this point; nothing is installed unless this returns true.
            val valid = manager.validateInstall(
                isAuthenticated = allowInstall,
                isInvalidMetadata = allowRetry,
                app = app,
                extras = actionData,
                input = packageName,
                callback = callback
            )
            if (valid) {
                // The JSON is built once and given to both the chain and its ResponseHandler,
                // together with the same callback and extras.
                val installRequestData = manager.appResolver.toJson(app!!)
                manager.runInstallChain(
                    json = installRequestData,
                    callback = callback,
                    metadata = actionData,
                    action = params.action,
                    responseHandler = InstallManager.ResponseHandler(
                        callback = callback,
                        json = installRequestData,
                        extras = actionData
                    )
                )
            }
        }
    }
}
