/*
 * Holds retry settings whose setters are private, so values change only through the nested
 * Builder. Each Builder setter updates one wrapped instance and returns the builder, so calls can
 * be chained. By default, 500 responses and connection failures are retried, and download retries,
 * interval and install retries are zero.
 */
package com.welsavel.ignite.cl.aidl.client.common

/**
 * "Configuration for operation retry policies"
 */
class RetryPolicy private constructor() {
    var retry500s: Boolean = true
        private set

    var retryConnectionFailures: Boolean = true
        private set

    var downloadRetries: Int = 0
        private set

    var downloadRepeatIntervalInSeconds: Int = 0
        private set

    var installRetries: Int = 0
        private set

    data class Builder(private val retryPolicy: RetryPolicy = RetryPolicy()) {
        fun retry500s(should: Boolean) = apply { retryPolicy.retry500s = should }

        fun retryConnectionFailures(should: Boolean) = apply { retryPolicy.retryConnectionFailures = should }

        fun downloadRetries(amount: Int) = apply { retryPolicy.downloadRetries = amount }

        fun downloadRepeatIntervalInSeconds(amount: Int) = apply { retryPolicy.downloadRepeatIntervalInSeconds = amount }

        fun installRetries(amount: Int) = apply { retryPolicy.installRetries = amount }

        /**
         * Returns the wrapped instance itself rather than a copy.
         */
        fun build() = retryPolicy
    }
}
