/*
 * Checks that the tracking server's host resolves, asks the tracking manager to sync, then
 * suspends until the sync manager completes a shared CompletableDeferred or 30 seconds pass. The
 * worker hands that deferred to the sync manager through workerSyncResult, sets isWorkerExecuting,
 * and clears both in finally whatever the outcome. An unresolvable host, a false result, a timeout
 * or an exception all lead to retry while runAttemptCount is below 3, and to failure after that.
 */
package `in`.mellavo.admon.util.tracking

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import `in`.mellavo.admon.constants.TrackConstants
import `in`.mellavo.admon.util.Logger
import java.net.InetAddress
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * WorkManager worker for DNS-fallback sync.
 *
 * Scheduled by [WorkManagerHelper]. Triggers a sync and waits for its result through a
 * CompletableDeferred with a 30s timeout.
 */
class TrackingSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    private suspend fun isDnsResolvable(): Boolean = withContext(Dispatchers.IO) {
        try {
            InetAddress.getByName(
                TrackConstants.TRACK_SERVER_REST.removePrefix("https://").removePrefix("http://").substringBefore("/")
            )
            true
        } catch (e: Exception) {
            false
        }
    }

    override suspend fun doWork(): Result {
        Logger.d("Util:", "Tracking: TrackingSyncWorker: Starting sync (attempt ${runAttemptCount + 1})")

        if (!isDnsResolvable()) {
            Logger.w("Util:", "Tracking: TrackingSyncWorker: DNS not ready, retrying later")
            // runAttemptCount starts at 0, so runs 0 to 2 retry and the fourth run, at count 3,
            // fails for good.
            return if (runAttemptCount < 3) Result.retry() else Result.failure()
        }

        val syncManager = TrackingManager.getInstance().getSyncManager()

        // Cancel previous callback if still pending
        syncManager.workerSyncResult?.cancel()

        // The deferred is registered before the sync is triggered, so the sync manager already
        // holds it when it reports a result.
        val syncResult = CompletableDeferred<Boolean>()
        syncManager.workerSyncResult = syncResult
        syncManager.isWorkerExecuting = true

        return try {
            // Trigger sync
            TrackingManager.getInstance().forceSyncToServer()

            // Wait for the sync result with 30s timeout
            val success = withTimeoutOrNull(30_000L) { syncResult.await() }

            // A timeout makes success null, so it takes the same retry path as an explicit false.
            if (success == true) {
                Logger.d("Util:", "Tracking: TrackingSyncWorker: Sync completed successfully")
                Result.success()
            } else {
                Logger.w("Util:", "Tracking: TrackingSyncWorker: Sync failed (via callback)")
                if (runAttemptCount < 3) Result.retry() else Result.failure()
            }
        } catch (e: Exception) {
            Logger.e("Util:", "Tracking: TrackingSyncWorker: Sync exception ${e.message}")
            if (runAttemptCount < 3) Result.retry() else Result.failure()
        } finally {
            // This also runs on return, on exception and on cancellation, so the flag is never
            // left set.
            syncManager.isWorkerExecuting = false
            syncManager.workerSyncResult = null
        }
    }
}
