/*
 * Shows a non-cancelable error dialog with a single OK button on the controller's activity and
 * tells the controller's delegate when OK dismisses it. Back press and outside touches are
 * disabled, so OK is the only way to close it.
 */
package app.draratix.presenter

import android.app.AlertDialog
import android.content.DialogInterface
import app.core.DialogCallback
import kotlinx.coroutines.CoroutineScope

internal class ShowErrorDialogLambda(
    private val controller: BaseViewController,
    private val message: String?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val clickHandler = DialogCallback(DialogInterface.OnClickListener { dialog, which ->
            onOkClicked(controller, dialog, which)
        })
        val dialog = AlertDialog.Builder(controller.activity)
            .setMessage(message)
            .setNegativeButton(
                controller.activity.getString(android.R.string.ok),
                clickHandler
            )
            .setCancelable(false)
            .create()
        dialog.setCanceledOnTouchOutside(false)
        // When the activity is finishing, the dialog is never shown, so onErrorDialogDismissed is
        // never reported.
        if (!controller.activity.isFinishing) {
            dialog.show()
        }
        clickHandler.attachTo(dialog)
    }

    companion object {
        @JvmStatic
        fun onOkClicked(controller: BaseViewController, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            controller.delegate.onErrorDialogDismissed()
        }
    }
}
