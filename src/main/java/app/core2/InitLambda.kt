/*
 * Builds a new SdkController for the app id, hands it to the owner, runs its initialization, then
 * keeps, replaces or clears the owner's controller according to the load outcome, returning a
 * successful InitResult or throwing.
 */
package app.core2

import android.content.Context
import com.draratix.android.sdk.core.InitResult
import com.draratix.android.sdk.exceptions.a_2
import java.util.Objects
import kotlinx.coroutines.CoroutineScope

class InitLambda(val owner: DraraTixController, val context: Context, val appId: String) : suspend CoroutineScope.() -> InitResult? {
    override suspend fun invoke(p1: CoroutineScope): InitResult? {
        var initializer: SdkController?;
        var initResult: InitResult?;
        initializer = SdkController(Objects.requireNonNull(context.applicationContext.applicationContext), appId)
        // Assigned before initialize runs, so the owner already holds the new controller while
        // loading is in progress.
        owner.core = initializer
        var resultStatus = initializer.initialize(null)
        initResult = when(resultStatus){
            is LoadUpdated -> {
                // An updated load supplies its own controller, which takes the place of the one
                // just built.
                owner.core = resultStatus.controller
                InitResult(true)
            }
            is LoadFailure -> {
                // Cleared so no controller is left on the owner after a failure; the caller gets
                // the thrown exception instead of a result.
                owner.core = null
                throw a_2()
            }
            is LoadCached -> {
                owner.core = initializer
                InitResult(true)
            }
        }


        return initResult
    }
}
