/*
 * On back press, marks the required-information activity as backed out, launches a cancellation in
 * its controller's scope, and finishes without waiting for that job.
 */
package app.draratix.presenter

import androidx.activity.OnBackPressedCallback
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import kotlinx.coroutines.launch

class RequiredInfoBackPressHandler(private val activity: DraraTixRequiredInformationActivity) : Function1<OnBackPressedCallback, Unit> {
    override fun invoke(callback: OnBackPressedCallback) {
        activity.backPressed = true
        val controller = activity.requiredInfoController
        controller.launch { CancelRequiredInfoLambda(controller).invoke() }
        activity.finish()
    }
}
