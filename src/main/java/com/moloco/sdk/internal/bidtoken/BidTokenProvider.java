/*
 * Declares a suspending call that turns a request string into an Outcome holding either a BidToken
 * or a BidTokenError.
 */
package com.moloco.sdk.internal.bidtoken;

import com.moloco.sdk.internal.BidTokenError;
import com.moloco.sdk.internal.Outcome;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BidTokenProvider {
   @Nullable
   Object requestToken(@NotNull String request, @NotNull Continuation<? super Outcome<BidToken, BidTokenError>> continuation);
}
