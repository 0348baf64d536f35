/*
 * Runs online initialization for a consent update, with the offline staging as a fallback. The
 * staging is saved first, then initialize(false) runs; success finishes initialization, and
 * anything else goes to the online failure handler.
 */
package app.consent3

import events.ConsentUpdate
import kotlinx.coroutines.job
import storage.OfflineStagingCache
import kotlin.coroutines.coroutineContext

internal class InitializeSdkSuspendLambda(
    private val stagingController: OfflineStagingCache,
    private val initializer: ReadyStatusResult
) : suspend (ConsentUpdate) -> Unit {

    override suspend fun invoke(consentUpdate: ConsentUpdate) {
        // Saving comes before initialize, so the staging already exists if initialization fails or
        // the coroutine is cancelled.
        stagingController.saveOfflineStaging()
        val result = initializer.initialize(false)
        // Cancellation is read after initialize returns, so a successful result from a cancelled
        // job still takes the failure branch.
        val isCancelled = coroutineContext.job.isCancelled
        // The offline staging is only dropped once the online initialization really finished
        if (result.isSuccess && !isCancelled) {
            OfflineSdkInitializer.finishInitialization(Result.success(initializer))
            stagingController.removeOfflineStaging()
        } else {
            // Null when the result succeeded but the job was cancelled; that null still goes to
            // the wrapper.
            val error = result.exceptionOrNull()
            val exception = OfflineSdkInitializer.wrapAsUsercentricsException(error)
            OfflineSdkInitializer.onFailureInitializingSDKOnline(exception)
        }
    }
}
