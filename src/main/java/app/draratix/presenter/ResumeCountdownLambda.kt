/*
 * A coroutine block that reads the presenter's secondsRemaining, logs it and passes the same value
 * to onPageIndexChanged.
 */
package app.draratix.presenter

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope

internal class ResumeCountdownLambda(
    private val presenter: OfferWebTrafficActivityPresenter,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DraraTixLog.d("Resuming Countdown Timer (${presenter.secondsRemaining})")
        val updateCountdown = presenter.secondsRemaining
        presenter.onPageIndexChanged(updateCountdown)
    }
}
