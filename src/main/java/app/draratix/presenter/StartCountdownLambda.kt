/*
 * Starts a once-per-second countdown on the presenter and stores the job in countdownJob so that
 * only one runs at a time. Each tick decrements secondsRemaining and refreshes the timer view.
 * When the count reaches zero, the delegate's onCountdownFinished is called instead.
 */
package app.draratix.presenter

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class StartCountdownLambda internal constructor(
    private val seconds: Int,
    private val timer: WebTrafficActivityPresenter
) : Function1<CoroutineScope, Unit> {
    override fun invoke(scope: CoroutineScope) {
        DraraTixLog.d("Starting Countdown Timer ($seconds)")

        val job = timer.countdownJob
        // A running countdown is left alone, and a new one starts only if none exists or the
        // previous one completed or was cancelled.
        if (job == null || job.isCompleted) {
            DraraTixLog.d("Starting count down timer")
            timer.secondsRemaining = seconds
            timer.countdownJob = scope.launch {
                if (timer.secondsRemaining <= 0) return@launch
                delay(1000L)
                while (isActive) {
                    timer.secondsRemaining = timer.secondsRemaining - 1

                    if (timer.secondsRemaining <= 0) {
                        DraraTixLog.d("CountDownTimer fired!")
                        timer.delegate.onCountdownFinished()
                    } else {
                        DraraTixLog.d("updateTimerView")
                        timer.updateCountDown()
                    }

                    // With seconds = 2, the view updates after one second, the countdown fires
                    // after two, and then the loop exits.
                    if (timer.secondsRemaining <= 0) return@launch
                    delay(1000L)
                }
            }
        }
    }
}
