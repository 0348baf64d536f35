/*
 * Tells whether background permission is held, checked through a Context.
 */
package com.evtavio.sdk.interfaces.utility

import android.content.Context

interface IPermissionUtility {
    fun hasBackgroundPermission(context: Context): Boolean
}
