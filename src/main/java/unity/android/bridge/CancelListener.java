/*
 * On dialog cancel, reads the host's f field and calls a() on it, skipping the call when that
 * field is null.
 */
package unity.android.bridge;

import android.content.DialogInterface;

import com.unity3d.player.E;
import com.unity3d.player.O0;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final E host;

    public CancelListener(final E host) {
        this.host = host;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        O0 softInputHider = host.f;
        // The null check stops a cancel from throwing when f has not been set.
        if (softInputHider != null) {
            softInputHider.a();
        }
    }
}
