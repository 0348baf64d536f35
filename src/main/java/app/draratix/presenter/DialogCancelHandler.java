/*
 * Hands a cancelled dialog to BaseViewController.dismissDialog.
 */
package app.draratix.presenter;

import android.content.DialogInterface;

public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        BaseViewController.dismissDialog(dialogInterface);
    }
}
