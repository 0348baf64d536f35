/*
 * Packs one of two deferred actions into a TaskManager so it can run later through onRun. Type 0
 * attaches an HtmlAdElement to a ViewGroup, and any other type applies phase parameters to an
 * AdController.
 */
package io.bidmachine.rendering.internal.adform.html;

import android.view.ViewGroup;

import io.bidmachine.rendering.internal.TaskManager;
import io.bidmachine.rendering.internal.controller.AdController;
import io.bidmachine.rendering.model.AdPhaseParams;

public final class HtmlDelegateTask implements TaskManager {

    public final int type;
    public final Object target;
    public final Object argument;

    public HtmlDelegateTask(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onRun() {
        int type = this.type;
        Object target = this.target;
        Object argument = this.argument;
        // target and argument must match the types that the chosen branch casts to, or a
        // ClassCastException is thrown when the task runs.
        if (type != 0) {
            AdController.applyPhase((AdController) target, (AdPhaseParams) argument);
        } else {
            HtmlAdElement.attachTo((HtmlAdElement) target, (ViewGroup) argument);
        }
    }
}
