/*
 * Forwards every dialog dismissal to the host's invokeOnClose, whichever dialog was dismissed.
 */
package unity.android.bridge;

import android.content.DialogInterface;

import com.unity3d.player.E;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final E host;

    public DismissListener(final E host) {
        this.host = host;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        this.host.invokeOnClose();
    }
}
