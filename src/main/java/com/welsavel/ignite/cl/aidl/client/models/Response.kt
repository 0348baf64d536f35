/*
 * Base for task responses: fixed taskId, mutable partner metadata defaulting to null.
 */
package com.welsavel.ignite.cl.aidl.client.models

open class Response(
        val taskId: String,
        var partnerMetaData: String? = null
)
