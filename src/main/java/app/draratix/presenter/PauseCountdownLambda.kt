/*
 * Logs the seconds remaining and cancels the presenter's countdown job, if one exists.
 */
package app.draratix.presenter

import com.draratix.android.sdk.utility.DraraTixLog

internal class PauseCountdownLambda(private val presenter: WebTrafficActivityPresenter) {
    operator fun invoke() {
        DraraTixLog.d("Pausing Countdown Timer (${presenter.secondsRemaining})")
        presenter.countdownJob?.cancel()
    }
}
