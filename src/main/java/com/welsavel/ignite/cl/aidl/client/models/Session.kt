/*
 * Holds a session token; data-class equality compares token strings.
 */
package com.welsavel.ignite.cl.aidl.client.models

data class Session(val token: String)
