/*
 * Suspends for thirty seconds on the calling coroutine, then calls checkAndInitAdTypeControllers.
 */
package `in`.mellavo.admon.multiMediation

import kotlinx.coroutines.delay

suspend fun MultiMediationDecisionMaker.initializeEligibleMediation() {
    delay(30 * 1000.toLong())
    checkAndInitAdTypeControllers()
}
