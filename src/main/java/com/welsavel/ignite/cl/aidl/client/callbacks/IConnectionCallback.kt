/*
 * Callback for the service connection becoming available or being lost, with an optional reason.
 */
package com.welsavel.ignite.cl.aidl.client.callbacks

interface IConnectionCallback {
    fun onConnected()
    fun onDisconnected(message: String? = null)
}
