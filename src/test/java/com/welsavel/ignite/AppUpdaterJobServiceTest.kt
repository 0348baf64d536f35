package com.welsavel.ignite

import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobService
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppUpdaterJobServiceTest {

    /** When the update server cannot be reached (its host is unknown here), the version check still finishes the job. */
    @Test
    fun unreachableUpdateServerStillFinishesTheJob() {
        val service = Robolectric.setupService(AppUpdaterJobService::class.java)

        service.checkLatestVersionAsync(null)

        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && !shadowOf(service).isJobFinished) Thread.sleep(20)
        assertTrue("the job was not finished", shadowOf(service).isJobFinished)
    }
}
