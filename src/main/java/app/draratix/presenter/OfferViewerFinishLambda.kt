/*
 * Closes the offer viewer in this order: closes the delegate, marks the layout attached, releases
 * any measurement session, then finishes the activity.
 */
package app.draratix.presenter

class OfferViewerFinishLambda(
    private val presenter: BaseViewController
) {
    suspend operator fun invoke() {
        presenter.getDelegate().close()
        presenter.setLayoutAttached(true)
        val omSession = presenter.getOmSession()
        if (omSession != null) {
            val measurer = omSession.getMeasurer()
            if (measurer != null) {
                val session = measurer.getOmidSession()
                if (session != null) {
                    session.a()
                }
                // The measurer's session is cleared even when it was already null, and the
                // measurer is cleared whether or not it existed.
                measurer.setOmidSession(null)
            }
            omSession.setMeasurer(null)
        }
        presenter.getActivity().finish()
    }
}
