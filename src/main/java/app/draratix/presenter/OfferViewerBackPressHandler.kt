/*
 * Forwards back presses on the offer viewer to the presenter's delegate, and does nothing when the
 * activity has no presenter.
 */
package app.draratix.presenter

import androidx.activity.OnBackPressedCallback
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity

class OfferViewerBackPressHandler(
    private val activity: DraraTixOfferViewerActivity
) : Function1<OnBackPressedCallback, Unit> {
    override fun invoke(callback: OnBackPressedCallback) {
        val presenter = activity.getPresenter()
        if (presenter != null) {
            presenter.getDelegate().handleBack()
        }
    }
}
