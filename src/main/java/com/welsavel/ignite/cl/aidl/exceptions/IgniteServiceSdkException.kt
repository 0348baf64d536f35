/*
 * An exception of the Ignite service SDK that carries only a message.
 */
package com.welsavel.ignite.cl.aidl.exceptions

class IgniteServiceSdkException(message: String) : Exception(message)
