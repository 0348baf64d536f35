/*
 * Reports whether the app holds FOREGROUND_SERVICE, the permission this class treats as its
 * background permission, by comparing ContextCompat's check against PERMISSION_GRANTED.
 */
package com.evtavio.sdk.utility

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.evtavio.sdk.interfaces.utility.IPermissionUtility

class PermissionUtility: IPermissionUtility {
    private val backgroundPermission = Manifest.permission.FOREGROUND_SERVICE

    override fun hasBackgroundPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, backgroundPermission) ==
                PackageManager.PERMISSION_GRANTED
    }
}
