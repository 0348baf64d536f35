/*
 * Logs, then dismisses the controller's current alert dialog if one exists.
 */
package app.draratix.presenter

import com.draratix.android.sdk.utility.DraraTixLog

internal class DismissCancellationDialogLambda(private val activity: BaseViewController) {
    operator fun invoke() {
        DraraTixLog.d("dismissOfferCancellationDialog")

        // Hide any messages
        activity.alertDialog?.dismiss()
        // Clearing the reference turns a later call into a no-op instead of a second dismiss.
        activity.alertDialog = null
    }
}
