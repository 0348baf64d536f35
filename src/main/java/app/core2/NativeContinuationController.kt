/*
 * Turns JavaScript calls into suspending Kotlin calls: evaluateScript parks its continuation under
 * a fresh UUID and asks the bridge to run globalThis.callAsync with that id, then the JS side
 * finishes it through resume or resumeWithError.
 */
package app.core2

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.suspendCancellableCoroutine
import bridge.JsBridge
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class NativeContinuationController(
    private val scriptEvaluator: JsBridge,
) {
    /**
     * Insertion-ordered; both resume paths remove the entry, and an unknown or repeated id is
     * ignored because the lookup gives null.
     */
    private val pendingContinuations = LinkedHashMap<String, Continuation<Any?>>()

    init {
        // expose this controller to the JS side so it can resume pending calls
        scriptEvaluator.a("NativeContinuationController", this)
    }

    suspend fun evaluateScript(
        functionName: String,
        params: String,
        completionHandlerId: String
    ): Any? {
        return suspendCancellableCoroutine { cont ->
            val id = UUID.randomUUID().toString()
            // Stored before the script runs, so a callback arriving immediately already finds its
            // continuation.
            pendingContinuations[id] = cont

            // id and functionName are quoted as JS strings, while params and completionHandlerId
            // are inserted verbatim as expressions.
            val scriptToEval = """
        globalThis.callAsync(
          "$id",
          "$functionName",
          $params,
          $completionHandlerId
        )
      """.trimIndent()

            scriptEvaluator.a(scriptToEval)

            cont.invokeOnCancellation {
                DraraTixLog.d("asyncEvaluateScriptForResponse cancelled for Id: $id")
                resumeWithError(id, it)
            }
        }
    }

    @RetainMethodSignature
    fun resume(id: String, data: Any?) {
        DraraTixLog.d("resume $id")
        pendingContinuations[id]?.resume(data)
        pendingContinuations.remove(id)
    }

    @RetainMethodSignature
    fun resumeWithError(id: String, error: Any?) {
        DraraTixLog.e("resumeWithError $id")
        // Errors resume with null, so evaluateScript returns null rather than throwing; the error
        // value itself is only logged by id.
        pendingContinuations[id]?.resume(null)
        pendingContinuations.remove(id)
    }
}
