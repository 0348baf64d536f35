/*
 * Holds one process-wide controller, created when the companion is first loaded; its SupervisorJob
 * keeps one failed child coroutine from cancelling the others.
 */
package app.core2

import concurrency.CoroutineContextProvider
import kotlinx.coroutines.SupervisorJob

abstract class SdkHolder {
    companion object {
        @JvmField
        val instance = DraraTixController(ControllerFactory(), SupervisorJob(), CoroutineContextProvider.get(), ControllerSettings())

        @JvmStatic
        fun getInstance(): DraraTixController {
            return instance
        }
    }
}
