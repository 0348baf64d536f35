/*
 * Runs reinitialization on the controller and turns any exception into a failed InitResult with a
 * logged message. It then updates the controller's attempt counter and passes the result to the
 * listener.
 */
package app.core2

import android.content.Context
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.InitResult
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope

class InitWithListenerLambda(val sdk : DraraTixController, val context: Context, val appId : String, private val listener: DraraTixIf.DraraTixInitializationListener) : suspend CoroutineScope.() -> Unit{
    override suspend fun invoke(p1: CoroutineScope) {
        var initResult: InitResult
        try {
                initResult = sdk.reinitialize(context,appId)
        } catch (e: Exception) {
            val message = "DraraTix Initialization Failed recently, please wait before trying again."
            DraraTixLog.i(message)
            initResult = InitResult(false,  message)
        }
        if (!initResult.isSuccess) {
            // Failures add up in initAttempts, and any success resets it; for example, two
            // failures then a success leave 0.
            sdk.initAttempts++
        } else {
            sdk.initAttempts = 0
        }
        // Reached on both the success and failure paths, so the listener is always notified.
        listener.onInitialized(initResult);
    }

}
