/*
 * Navigates the presenter using the given reason, then flags a reload as pending.
 */
package app.draratix.presenter

class MarkFinishedLambda(
    private val timer: WebTrafficActivityPresenter,
    private val reason: String
) {
    suspend operator fun invoke() {
        timer.navigateTo(reason)
        timer.setReloadPending(true)
    }
}
