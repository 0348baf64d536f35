/*
 * Handles a back press in the browser activity by setting the presenter's backPressed flag, then
 * hiding its handle; UpdateTitleTask clears the flag again.
 */
package app.browser

import androidx.activity.OnBackPressedCallback
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity

internal class BackPressedHandler(private val activity: DraraTixBrowserActivity) :
    (OnBackPressedCallback)->Unit {
    override fun invoke(p1: OnBackPressedCallback) {
        with(activity) {
            // Only forwarded once until the flag is cleared again
            if(presenter != null && presenter?.backPressed != true) {
                // The flag is set before hide(), so another press during hiding is ignored.
                presenter?.backPressed = true
                presenter?.handle?.hide()
            }
        }
    }
}
