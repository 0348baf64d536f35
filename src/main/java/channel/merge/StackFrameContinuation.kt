/*
 * Wraps a continuation so it can sit in a coroutine stack-frame chain: it forwards resumes to the
 * delegate unchanged, names the delegate as caller frame only when it is one, and reports no trace
 * element itself.
 */
package channel.merge

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

/**
 * A continuation that provides stack frame information.
 */
internal class StackFrameContinuation(
    private val delegate: Continuation<Any?>,
    override val context: CoroutineContext
) : Continuation<Any?>, CoroutineStackFrame {
    override fun resumeWith(result: Result<Any?>) {
        delegate.resumeWith(result)
    }
    override val callerFrame: CoroutineStackFrame?
        get() = delegate as? CoroutineStackFrame
    override fun getStackTraceElement(): StackTraceElement? = null
}
