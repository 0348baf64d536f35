/*
 * Builds and shows an AlertDialog around a content view, stretched to fill the window. The order
 * matters: the dialog is shown first, then resetLayoutParams walks up from the content view, then
 * the window is sized and made transparent. fullscreen picks the theme and is also passed to the
 * show listener; cancelable and onDismiss go straight to the builder.
 */
package app.consent3

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog

object DialogHelper {

    /**
     * Recursively resets layout params for views with FrameLayout/LinearLayout parents
     * to force MATCH_PARENT dimensions during dialog creation
     */
    private fun resetLayoutParams(view: View?) {
        // The walk ends at null, which is reached once an ancestor's parent is not a View.
        if (view == null) return

        val parent = view.parent
        when (parent) {
            is FrameLayout -> view.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            is LinearLayout -> view.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Each ancestor gets MATCH_PARENT only if its own parent is a FrameLayout or LinearLayout;
        // any other ancestor keeps its params, but the walk still passes through it.
        val nextParent = view.parent
        val nextView = if (nextParent is View) nextParent else null
        resetLayoutParams(nextView)
    }

    fun create(
        context: Context,
        contentView: View,
        cancelable: Boolean,
        addDarkeningBackground: Boolean = false,
        fullscreen: Boolean = false,
        onDismiss: () -> Unit
    ): AlertDialog {
        val themeId = if (fullscreen) {
            R.style.FullscreenDialogTheme
        } else {
            R.style.TransparentDialogTheme
        }

        val builder = AlertDialog.Builder(context, themeId)
        builder.setCancelable(cancelable)
        builder.setOnDismissListener { onDismiss() }
        builder.setView(contentView)

        val dialog = builder.create()

        val showListener = DialogShowListener(dialog, fullscreen)
        dialog.setOnShowListener(showListener)

        dialog.show()
        // Runs after show() so the walk can reach the containers the dialog has placed above
        // contentView.
        resetLayoutParams(contentView)

        // The window fills the screen with a transparent background and no dimming, so the content
        // view supplies all visible styling.
        dialog.window?.apply {
            this.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0f)
            // The system bar flag is added only when both fullscreen is false and
            // addDarkeningBackground is true.
            if (!fullscreen && addDarkeningBackground) {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }

        return dialog
    }
}
