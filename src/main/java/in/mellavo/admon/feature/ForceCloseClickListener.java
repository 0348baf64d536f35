/*
 * Stateless click listener that passes the clicked view to
 * AndroidForceCloseV2.onForceCloseButtonClicked.
 */
package in.mellavo.admon.feature;

import android.view.View;

public final class ForceCloseClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        AndroidForceCloseV2.onForceCloseButtonClicked(view);
    }
}
