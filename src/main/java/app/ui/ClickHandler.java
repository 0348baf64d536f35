/*
 * Serves as one click listener for three unrelated UI actions. The kind picks the action, and each
 * action receives the stored target and two arguments cast to the types it needs.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import app.settings.ServiceItem;

import ad.forms.RequiredInfo;

import com.evtavio.sdk.managers.UiManager;
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;
import com.usercentrics.sdk.ui.components.UCImageView;

public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public ClickHandler(Object target, int kind, Object first, Object second) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        // Casts happen on each click, so arguments of the wrong type fail only when the view is
        // tapped. Kind 1 and the default also receive the clicked view while kind 0 does not, and
        // any kind other than 0 or 1 takes the default.
        switch (kind) {
            case 0:
                CardBinder.onIconClick((ServiceItem) target, (CardBinder) first, (UCImageView) second);
                break;
            case 1:
                UiManager.d((UiManager) target, (String) first, (String) second, view);
                break;
            default:
                DraraTixRequiredInformationActivity.a((DraraTixRequiredInformationActivity) target, (RequiredInfo) first, (EditText) second, view);
                break;
        }
    }
}
