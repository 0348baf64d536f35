/*
 * Checks the auto-update switch of IgniteServiceSdk against Robolectric's JobScheduler. After
 * init, enabling leaves a pending job that carries the client key and requires charging and device
 * idle, and disabling removes it. getIsAutoUpdateEnabled follows each change, and the scheduled
 * and cancelled broadcasts are each sent once.
 */
package com.welsavel.ignite

import android.app.job.JobScheduler
import android.content.Context
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class IgniteServiceSdkTest {

    /** Opting in schedules the updater job once (with the client key) and opting out cancels it; each is broadcast. */
    @Test
    fun autoUpdateOptInSchedulesAndCancelsTheUpdaterJob() {
        val context: Context = RuntimeEnvironment.getApplication()
        val scheduler = context.getSystemService(JobScheduler::class.java)!!
        IgniteServiceSdk.init(context, "YOUR_IGNITE_APP_KEY", true)

        IgniteServiceSdk.setAutoUpdateEnabled(true, false)
        // The !! fails the test at once if no job with this id is pending.
        val job = scheduler.getPendingJob(987656789)!!
        assertEquals("YOUR_IGNITE_APP_KEY", job.extras.getString("KEY_APP_CLIENT_SECRET"))
        assertTrue(job.isRequireCharging && job.isRequireDeviceIdle)
        assertEquals(true, IgniteServiceSdk.getIsAutoUpdateEnabled())

        // Enabling a second time must not schedule or broadcast again; the broadcast list below
        // holds a single scheduled entry.
        IgniteServiceSdk.setAutoUpdateEnabled(true, false)
        IgniteServiceSdk.setAutoUpdateEnabled(false, false)
        assertNull(scheduler.getPendingJob(987656789))
        assertEquals(false, IgniteServiceSdk.getIsAutoUpdateEnabled())

        val jobBroadcasts = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
            .map { it.action }.filter { it!!.startsWith("com.welsavel.ignite.ACTION_APP_UPDATE_JOB") }
        assertEquals(listOf(IgniteServiceSdk.ACTION_APP_UPDATE_JOB_SCHEDULED, IgniteServiceSdk.ACTION_APP_UPDATE_JOB_CANCELLED), jobBroadcasts)
    }
}
