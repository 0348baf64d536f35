/*
 * Tells whether a network connection is available.
 */
package com.evtavio.sdk.utility

interface InternetCheckService {
    fun isConnected(): Boolean
}
