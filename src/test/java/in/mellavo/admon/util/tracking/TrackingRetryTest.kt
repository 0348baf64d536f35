package `in`.mellavo.admon.util.tracking

import android.app.Application
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.unity.UnityStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * A tracking sync that fails on DNS while the app is in the background hands the sync to the worker, which
 * retries while the tracking host can't be resolved (its .example host never resolves).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackingRetryTest {
    @Test
    fun dnsFailureInBackgroundSchedulesWorkerRetry() {
        val unity = UnityStart()
        unity.bridge.onAppPause(true)
        unity.waitFor("pause") { AdmonMediation.instance.applicationData.appPause }

        SyncDownloadCallback(TrackingManager.getInstance().getSyncManager(), 1)
            .onFailure("Unable to resolve host \"track\": No address associated with hostname")
        unity.waitFor("worker retry", 30) {
            ShadowLog.getLogs().any { it.msg.contains("TrackingSyncWorker: DNS not ready, retrying later") }
        }
    }
}
