/*
 * Wraps a call's outcome; Failed and Loading extend Resource<Nothing>, so covariance lets them fit
 * any Resource<T>.
 */
package com.evtavio.sdk.data.network

sealed class Resource<out T> {
    data class Success<out T>(val value: T) : Resource<T>()
    data class Failed(val errorType: Int, val error: Throwable, val message: String?) :
        Resource<Nothing>()

    data class Loading(val loading: Boolean) : Resource<Nothing>()

}
