/*
 * Runs suspend work on bounded coroutine pools: CPU work on at most two Default threads and I/O on
 * at most four IO threads. Each scope sits under a SupervisorJob, so one failed child leaves the
 * others running. Each launcher returns its Job so callers can cancel it. The wrapped variants
 * route caught exceptions to an optional onError.
 */
package `in`.mellavo.admon.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

internal object ExecutorUtil {
    private val limitedThreadPoolContext = Dispatchers.Default.limitedParallelism(2)

    private val limitedIOThreadPoolContext = Dispatchers.IO.limitedParallelism(4)

    private val ioScope = CoroutineScope(limitedIOThreadPoolContext + SupervisorJob())

    private val defaultScope = CoroutineScope(limitedThreadPoolContext + SupervisorJob())


    // A lone trailing lambda is the work, not the error handler.
    fun launchDefault(runnable: suspend (CoroutineScope) -> Unit): Job = launchDefault(runnable, {})

    fun launchDefault(
        runnable: suspend (CoroutineScope) -> Unit, onError: (Exception) -> Unit = {}
    ): Job {
        return defaultScope.launch {
            try {
                runnable(this)
            } catch (e: Exception) {
                onError(e)
            }
        }
    }

    fun launchIO(
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return ioScope.launch(block = block)
    }


    fun scheduleRoutineTask(
        runnable: suspend () -> Unit, delayMillis: Long, onError: (Exception) -> Unit = {}
    ): Job {
        // A fresh scope on plain Dispatchers.Default, so this loop runs outside the two-thread
        // limit and the shared supervisor.
        return CoroutineScope(Dispatchers.Default).launch {
            try {
                // The period is run time plus delayMillis, and an exception from runnable ends the
                // loop after onError.
                while (isActive) {
                    runnable()
                    delay(delayMillis)
                }
            } catch (e: Exception) {
                // Cancelling the Job makes delay throw, and that is not reported.
                if (e !is CancellationException) {
                    onError(e)
                }
            }
        }
    }

    fun scheduleTask(
        runnable: suspend () -> Unit, delayMillis: Long, onError: (Exception) -> Unit = {}
    ): Job {
        return defaultScope.launch {
            try {
                delay(delayMillis)
                runnable()
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    onError(e)
                }
            }
        }
    }
}
