/*
 * Reads the device's Settings.Secure ANDROID_ID, logging the error and returning null if the
 * lookup throws.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.evtavio.sdk.interfaces.utility.IAMDebug

internal class DeviceSettingsUtils() {

    @SuppressLint("HardwareIds")
    internal fun getDeviceId(context: Context, amDebug: IAMDebug): String? {
        // getString can itself return null, so callers get null on both paths.
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            amDebug.log("An error occurred while fetching device id: ${e.localizedMessage}")
            null
        }
    }

}
