/*
 * Declares a suspending fetch that maps a request string to an Outcome carrying either a
 * BidResponse2 or an error string.
 */
package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.Outcome;
import com.moloco.sdk.internal.ortb.model.BidResponse2;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BidResponseClient {
   @Nullable
   Object fetchBidResponse(@NotNull String request, @NotNull Continuation<? super Outcome<BidResponse2, String>> continuation);
}
