/*
 * Calls AppUpdaterJobReceiver.onReceive directly. It checks the broadcasts sent and the
 * KEY_APP_UPDATE_START flag in the SERVICE_LAYER_SHARED_PREF preferences. A package-replaced
 * intent sends the update-success broadcast only while that flag is set, and then clears it.
 */
package com.welsavel.ignite

import android.content.Context
import android.content.Intent
import com.welsavel.ignite.cl.aidl.jobs.AppUpdaterJobReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppUpdaterJobReceiverTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the preferences again and sees what the receiver committed.
     */
    private val prefs get() = context.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)

    /**
     * Actions of every broadcast the application has sent so far, in order.
     */
    private fun broadcasts() = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.map { it.action }

    /** After an update that Ignite started, the package-replaced event reports success once and clears the flag. */
    @Test
    fun packageReplacedAfterIgniteUpdateReportsSuccessOnce() {
        prefs.edit().putBoolean("KEY_APP_UPDATE_START", true).commit()
        val replaced = Intent(Intent.ACTION_MY_PACKAGE_REPLACED)

        AppUpdaterJobReceiver().onReceive(context, replaced)
        // The second identical event finds the flag already cleared and sends nothing, which the
        // one-item list below checks.
        AppUpdaterJobReceiver().onReceive(context, replaced)

        assertEquals(listOf("com.welsavel.ignite.ACTION_APP_UPDATE_SUCCESS"), broadcasts())
        // The default is true, so this passes only if false is actually stored.
        assertFalse(prefs.getBoolean("KEY_APP_UPDATE_START", true))
    }

    /** An update that Ignite did not start, or another action, sends nothing. */
    @Test
    fun otherUpdatesAndActionsSendNothing() {
        // The flag is not set yet, so this package-replaced event must send nothing.
        AppUpdaterJobReceiver().onReceive(context, Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        prefs.edit().putBoolean("KEY_APP_UPDATE_START", true).commit()
        AppUpdaterJobReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))

        assertTrue(broadcasts().isEmpty())
        // The default is false, so this proves the flag is still stored as true after the boot
        // event.
        assertTrue(prefs.getBoolean("KEY_APP_UPDATE_START", false))
    }
}
