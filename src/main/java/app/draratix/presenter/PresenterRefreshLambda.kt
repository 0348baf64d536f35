/*
 * Rebinds the presenter to the activity it already holds.
 */
package app.draratix.presenter

class PresenterRefreshLambda(
    private val presenter: BaseViewController
) {
    suspend operator fun invoke() {
        presenter.bindActivity(presenter.getActivity())
    }
}
