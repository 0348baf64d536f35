/*
 * Requests an SDK session, given an Android Context. The call returns nothing.
 */
package com.evtavio.sdk.interfaces.managers

import android.content.Context

interface ISessionManager {
    fun requestSession(context: Context)
}
