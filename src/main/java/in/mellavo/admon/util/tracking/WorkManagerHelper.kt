/*
 * Enqueues TrackingSyncWorker as unique one-time work under a fixed name and cancels it by that
 * same name. With REPLACE, each scheduling call drops any pending request of that name and starts
 * a fresh one, whose attempt count begins again at 0.
 */
package `in`.mellavo.admon.util.tracking

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import `in`.mellavo.admon.util.Logger
import java.util.concurrent.TimeUnit

object WorkManagerHelper {

    private const val WORK_NAME = "tracking_dns_retry"

    /**
     * Schedule a DNS-fallback sync that runs once a network is connected,
     * replacing any pending one.
     *
     * @param context Application context
     */
    fun scheduleSync(context: Context) {
        Logger.d("Util:", "Tracking: WorkManagerHelper: Scheduling DNS fallback sync")

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The first run waits at least 5 s and needs a connected network. Retries then back off
        // exponentially from 10 s, giving roughly 10, 20 and 40 s.
        val syncWork = OneTimeWorkRequest.Builder(TrackingSyncWorker::class.java)
            .setConstraints(constraints)
            .setInitialDelay(5, TimeUnit.SECONDS)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
            .build()

        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            syncWork
        )
    }

    /**
     * Cancel any pending sync work.
     *
     * @param context Application context
     */
    fun cancelSync(context: Context) {
        Logger.d("Util:", "Tracking: WorkManagerHelper: Cancelling pending sync")
        // Does nothing if no work is enqueued under this name.
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
    }
}
