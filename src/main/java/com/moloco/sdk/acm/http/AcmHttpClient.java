/*
 * Declares a coroutine-style HTTP send that takes an AcmRequest and a callback over an o0_2 value,
 * and delivers a Kotlin Result of String through the continuation.
 */
package com.moloco.sdk.acm.http;

import aj.o0_2;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AcmHttpClient {
   @Nullable
   Object send(@NotNull AcmRequest request, @NotNull Function1<? super o0_2, Unit> configure, @NotNull Continuation<? super Result<String>> continuation);
}
