/*
 * Defers a state notification for an HtmlAdElement as a TaskManager task, with the kind of
 * notification chosen by the type given at construction.
 */
package io.bidmachine.rendering.internal.adform.html;

import io.bidmachine.rendering.internal.TaskManager;

public final class HtmlStateTask implements TaskManager {

    public final int type;
    public final HtmlAdElement owner;

    public HtmlStateTask(HtmlAdElement owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onRun() {
        int type = this.type;
        HtmlAdElement owner = this.owner;
        // Type 0 signals loaded and type 1 signals shown. Any other value signals an error.
        switch (type) {
            case 0: {
                HtmlAdElement.notifyLoaded(owner);
                return;
            }
            case 1: {
                HtmlAdElement.notifyShown(owner);
                return;
            }
            default: {
                owner.notifyError();
                return;
            }
        }
    }
}
