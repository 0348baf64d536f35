/*
 * Turns a bid response JSON string into a BidResponse2 away from the caller's thread.
 * fetchBidResponse switches to the IO dispatcher, decodes with the injected Json, applies
 * applyAuctionPrice, and wraps the result in an Outcome.
 */
package com.moloco.sdk.internal.ortb

import com.moloco.sdk.internal.Outcome
import com.moloco.sdk.internal.ortb.model.BidResponse2
import com.moloco.sdk.internal.scheduling.DispatcherProvider
import com.moloco.sdk.internal.scheduling.DispatcherProviders
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Decodes a raw JSON string into [BidResponse2] and post-processes it.
 *
 * Decoding runs on the IO dispatcher of the [DispatcherProvider].
 */
internal class OrtbJsonDecoder(
    private val jsonFormat: Json,
) : BidResponseClient {
    private val dispatchers: DispatcherProvider = DispatcherProviders.get()

    @Suppress("TooGenericExceptionCaught")
    override suspend fun fetchBidResponse(json: String): Outcome<BidResponse2, String> {
        return withContext(dispatchers.io) {
            try {
                val rawBidResponse: BidResponse2 = jsonFormat.decodeFromString(json)
                val bidResponse: BidResponse2 = rawBidResponse.applyAuctionPrice()
                Outcome.Success(bidResponse)
            } catch (e: Exception) {
                // Any exception from decoding or from applyAuctionPrice becomes a Failure holding
                // its toString text instead of propagating.
                Outcome.Failure(e.toString())
            }
        }
    }
}
