/*
 * print always writes to the debug log under the production tag, while log writes under the debug
 * tag only in debug builds.
 */
package com.evtavio.sdk.utility

import android.util.Log
import com.evtavio.sdk.BuildConfig
import com.evtavio.sdk.interfaces.utility.IAMDebug

class AMDebug : IAMDebug {
    private val DEBUG_TAG: String = "Vexora:Debug"
    private val PRODUCTION_TAG: String = "Vexora"

    override fun print(message: String) {
        Log.d(PRODUCTION_TAG, message)
    }

    override fun log(message: String) {
        if (BuildConfig.DEBUG) Log.d(DEBUG_TAG, message)
    }
}
