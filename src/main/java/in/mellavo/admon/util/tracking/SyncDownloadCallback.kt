/*
 * Receives the outcome of a tracking sync request and reports it back to TrackingSyncManager. On
 * success it completes the manager's waiting result with true, then handles the response body in a
 * task launched by ExecutorUtil.launchDefault and logs any exception from it. On failure it
 * completes that result with false. It then asks the platform to schedule a background sync, but
 * only when the app is paused, the error text looks DNS-related and no worker run is in progress.
 */
package `in`.mellavo.admon.util.tracking

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.DownloadManagerCallback
import `in`.mellavo.admon.util.ExecutorUtil
import `in`.mellavo.admon.util.Logger
import `in`.mellavo.admon.util.MediationUtil

class SyncDownloadCallback(
    private val manager: TrackingSyncManager,
    private val firstTrackId: Int
) : DownloadManagerCallback {

    override fun onSuccess(data: String) {
        // Completed before the body is parsed, so a waiting caller is released even if
        // handleSyncResponse later fails.
        manager.workerSyncResult?.complete(true)
        ExecutorUtil.launchDefault({ manager.handleSyncResponse(data, firstTrackId) }) { e ->
            Logger.e("Util:", "Tracking: TrackingSyncManager: Failed to handle sync response", e)
        }
    }

    override fun onFailure(error: String?) {
        val appPauseTime = AdmonMediation.getInstance().applicationData.appPauseTime
        val appPause = AdmonMediation.getInstance().applicationData.appPause
        val timeSinceLastPause = if (appPause && appPauseTime > 0) (MediationUtil.getCurrentTimestamp() - appPauseTime) else 0L

        Logger.w("Util:", "Tracking: TrackingSyncManager: Sync failed - $error | isPaused=$appPause, timeSincePause=${timeSinceLastPause}s")

        manager.workerSyncResult?.complete(false)

        // If we're in background and it's a DNS error, schedule WorkManager retry
        if (appPause && manager.isDnsError(error) && !manager.isWorkerExecuting) {
            Logger.d("Util:", "Tracking: TrackingSyncManager: DNS error in background, scheduling WorkManager")
            // Skipped while isWorkerExecuting is set, so a failing worker run does not schedule
            // another.
            AdmonMediation.getInstance().utilPlatform.scheduleBackgroundSync()
        }
    }
}
