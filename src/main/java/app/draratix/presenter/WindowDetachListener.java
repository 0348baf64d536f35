/*
 * When the dialog window detaches, clears the owning DateSetListenerWrapper's listener so later
 * date callbacks go nowhere. Attach events are ignored.
 */
package app.draratix.presenter;

import android.view.ViewTreeObserver;

public final class WindowDetachListener implements ViewTreeObserver.OnWindowAttachListener {

    public final DateSetListenerWrapper owner;

    public WindowDetachListener(DateSetListenerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onWindowAttached() {
    }

    @Override
    public void onWindowDetached() {
        this.owner.listener = null;
    }
}
