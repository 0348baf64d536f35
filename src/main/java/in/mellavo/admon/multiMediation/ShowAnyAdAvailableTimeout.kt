package `in`.mellavo.admon.multiMediation

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout

/**
 * Suspends until the job's deferred completes, throwing TimeoutCancellationException if that takes
 * more than 2000 ms.
 */
suspend fun MultiMediationDecisionMaker.showAnyAdAvailableTimeout(future: CompletableDeferred<Boolean> ): Boolean {
    return withTimeout(2000) {
        future.await()
    }
}
