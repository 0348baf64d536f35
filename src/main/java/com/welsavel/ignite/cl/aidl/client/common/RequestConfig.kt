/*
 * Carries the retry policy for a request, defaulting to a policy built with every builder default.
 */
package com.welsavel.ignite.cl.aidl.client.common

/**
 * Common configuration for requests.
 */
data class RequestConfig(val retryPolicy: RetryPolicy = RetryPolicy.Builder().build()) {
    companion object {
        const val METADATA_REQUEST_CONFIG_KEY = "requestConfig"
    }
}
