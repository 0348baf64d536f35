/*
 * Starts a suspend block on the caller's thread without going through a dispatcher, and either
 * returns its value at once or reports that it suspended. The two Coroutine extensions use the
 * coroutine itself as the continuation. A result that is ready at once goes through
 * makeCompletingOnce, so the coroutine's own state decides what the caller gets back.
 * startCoroutineUndispatched runs a block against any completion. It installs that completion's
 * thread context only while the block first runs, and it passes any immediate value or failure on
 * to the completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import scope.Coroutine
import scope.restoreThreadContext
import scope.updateThreadContext
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.jvm.internal.probeCoroutineResumed
import kotlinx.coroutines.TimeoutCancellationException
import job.CompletedExceptionally
import job.retry
import job.unboxState

public fun <T, R> Coroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        // An exception thrown before the first suspension is wrapped, so it takes the same
        // completion path as a normal result.
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // A retry answer from makeCompletingOnce is reported to the caller as suspension, not as a
    // value.
    if (state === retry) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) throw state.cause
    // The completed state is unwrapped into the plain value returned to the caller.
    return unboxState(state)
}

public fun <T, R> Coroutine<T>.startUndispatchedOrReturnIgnoreTimeout(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    if (state === retry) return COROUTINE_SUSPENDED
    if (state is CompletedExceptionally) {
        val exception = state.cause
        // A timeout of this very coroutine is ignored: the block's own result is returned instead
        if (exception is TimeoutCancellationException && exception.coroutine === this) {
            // The block's own failure is rethrown as its cause, and its own success is returned as
            // is.
            if (result is CompletedExceptionally) throw result.cause
            return result
        } else {
            // Other failures, including a timeout raised for a different coroutine, propagate
            // unchanged.
            throw exception
        }
    }
    return unboxState(state)
}

public fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = actualCompletion.context
        // Thread-context elements are installed for the first run, and the finally below restores
        // them even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            probeCoroutineResumed(actualCompletion)
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // The block failed before suspending: hand the exception to the completion
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // On suspension the block resumes the completion itself later, so the completion is only
    // resumed here for an immediate value.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}
