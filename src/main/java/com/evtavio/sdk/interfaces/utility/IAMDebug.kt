/*
 * Two debug outputs, print and log, each taking a message.
 */
package com.evtavio.sdk.interfaces.utility

interface IAMDebug {
    fun print(message: String)
    fun log(message: String)
}
