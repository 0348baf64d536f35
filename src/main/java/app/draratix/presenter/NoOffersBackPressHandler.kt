/*
 * Handles back presses on the no-offers screen by marking the activity as backed out, asking the
 * presenter's host to dismiss the ad, and finishing the activity.
 */
package app.draratix.presenter

import androidx.activity.OnBackPressedCallback
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import kotlinx.coroutines.launch
import presentation.PresentationController

class NoOffersBackPressHandler(
    private val activity: DraraTixNoOffersActivity
) : Function1<OnBackPressedCallback, Unit> {
    override fun invoke(callback: OnBackPressedCallback) {
        activity.backPressed = true
        val presenter = activity.presenter
        // The dismissal runs only when a presenter exists, and it is launched asynchronously, so
        // finish() below does not wait for it.
        presenter?.launch { val controller = presenter.host as PresentationController; controller.dismissAd(false) }
        activity.finish()
    }
}
