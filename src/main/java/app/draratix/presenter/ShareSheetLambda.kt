/*
 * Opens a share sheet through the presenter's viewability tracker, passing the stored access
 * token.
 */
package app.draratix.presenter

class ShareSheetLambda(
    private val presenter: BaseViewController,
    private val accessToken: String
) {
    suspend operator fun invoke() {
        presenter.getViewabilityTracker().openShareSheet(accessToken)
    }
}
