/*
 * On every global layout pass, calls the host's reportSoftInputArea, so the reported area is
 * refreshed whenever layout changes.
 */
package unity.android.bridge;

import android.view.ViewTreeObserver;

import com.unity3d.player.E;

public final class SoftInputAreaListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final E host;

    public SoftInputAreaListener(final E host) {
        this.host = host;
    }

    @Override
    public final void onGlobalLayout() {
        this.host.reportSoftInputArea();
    }
}
