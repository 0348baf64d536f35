/*
 * One click listener class serves two routes, chosen by kind. 0 sends the click to
 * BaseViewController.onCancelConfirmed, and any other value sends it to
 * ShowErrorDialogLambda.handleClick. Each route gets the owner, the dialog and the pressed button.
 */
package app.draratix.presenter;

import android.content.DialogInterface;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int kind;
    public final BaseViewController owner;

    public DialogClickHandler(BaseViewController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        BaseViewController owner = this.owner;

        // For example, new DialogClickHandler(owner, 1) takes the default branch to the
        // error-dialog handler.
        switch (kind) {
            case 0:
                BaseViewController.onCancelConfirmed(owner, dialog, which);
                break;
            default:
                ShowErrorDialogLambda.handleClick(owner, dialog, which);
                break;
        }
    }
}
