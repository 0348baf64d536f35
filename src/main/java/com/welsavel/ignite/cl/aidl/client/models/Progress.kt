package com.welsavel.ignite.cl.aidl.client.models

/** Progress of an Ignite task, reported through IResponseCallback.onProgress. */
interface Progress {
    val value: Double
    val action: Int
    val partnerMetaData: String?
}
