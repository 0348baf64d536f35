/*
 * A Runnable that adjusts a dialog's content view in one of two ways chosen at construction. In
 * full-screen mode it changes the dialog window's flags, lets content extend into display cutouts,
 * hides the system bars, makes the view fill its parent with the given gravity and installs an
 * InsetsListener. Otherwise it limits the view's height to the display height divided by 1.25, and
 * applies the gravity only when that limit is hit.
 */
package app.consent3;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.applovin.impl.jt;

// Lays out the dialog's content full screen, or caps its height when not full screen.
public final class DialogLayoutApplier implements Runnable {
    public final boolean fullScreen;
    public final AlertDialog dialog;
    public final View view;
    public final int gravity;

    public DialogLayoutApplier(boolean fullScreen, AlertDialog dialog, View view, int gravity) {
        this.fullScreen = fullScreen;
        this.dialog = dialog;
        this.view = view;
        this.gravity = gravity;
    }

    @Override
    public final void run() {
        Dialog dialog2 = this.dialog;
        // getClass() fails fast with a NullPointerException if the dialog is null.
        dialog2.getClass();

        if (this.fullScreen) {
            Window window = dialog2.getWindow();
            if (window != null) {
                // The same value is passed as flags and mask, so only that bit is set and the
                // other window flags stay as they are.
                window.setFlags(512, 512);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = 1;
                window.setAttributes(attributes);

                // API 30 and above hides the system bars through WindowInsetsController; older
                // versions fall back to setSystemUiVisibility on the decor view.
                if (Build.VERSION.SDK_INT >= 30) {
                    final WindowInsetsController insetsController = window.getInsetsController();
                    if (insetsController != null) {
                        insetsController.hide(WindowInsets.Type.systemBars());
                        jt.s(insetsController);
                    }
                } else {
                    View view2 = window.getDecorView();
                    view2.setSystemUiVisibility(262);
                }
            }

            // -1 for width and height is MATCH_PARENT, so the view fills the dialog.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            layoutParams.gravity = this.gravity;
            this.view.setLayoutParams(layoutParams);
            this.view.setOnApplyWindowInsetsListener(new InsetsListener());
            // Requesting insets makes the newly set listener run for the current insets rather
            // than waiting for the next change.
            this.view.requestApplyInsets();
        } else {
            Context context = this.dialog.getContext();
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int heightPixels = displayMetrics.heightPixels;
            // Example: a display 2000 px tall gives a cap of 1600 px, that is 80% of the screen.
            int i = (int) (heightPixels / 1.25d);
            // Uses the view's current laid-out height; if the view has not been laid out yet this
            // is 0 and no cap is applied.
            int height = this.view.getHeight();
            if (height > i) {
                ViewGroup.LayoutParams params = this.view.getLayoutParams();
                params.getClass();
                // The cast requires the view to carry FrameLayout.LayoutParams; any other type
                // throws ClassCastException.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
                layoutParams.height = i;
                layoutParams.gravity = this.gravity;
                this.view.setLayoutParams(layoutParams);
            }
        }
    }
}
