/*
 * A coroutine block that calls a() on the measurer's session when both exist, then nulls the
 * session and the measurer, so running it again does nothing.
 */
package app.draratix.presenter

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope

internal class EndOmSessionLambda(
    private val controller: BaseViewController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DraraTixLog.d("endOMSession")
        controller.omSession?.let { omSession ->
            omSession.measurer?.let {
                it.session?.a()
                it.session = null
            }
            omSession.measurer = null
        }
    }
}
