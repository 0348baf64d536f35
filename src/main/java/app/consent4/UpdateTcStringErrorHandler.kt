/*
 * Failure callback for TC string updates: logs the error and still releases the manager's
 * semaphore, so a failed update does not leave it held.
 */
package app.consent4

class UpdateTcStringErrorHandler(private val manager: TcfConsentManager) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        manager.logger.error("Failed while trying to updateTCString method", e)

        manager.semaphore.release()
    }
}
