package com.evtavio.sdk.managers;

import android.view.View;

/**
 * Maps one click listener class onto five UiManager handlers by the action code given at
 * construction, with one instance needed per code.
 */
public final class ViewClickDispatcher implements View.OnClickListener {
    public final int action;
    public final UiManager manager;

    public ViewClickDispatcher(UiManager uiManager, int i) {
        this.action = i;
        this.manager = uiManager;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        UiManager uiManager = this.manager;
        // Codes 0 to 3 are stop, unmute, turn up volume and mute; any other value, not only 4,
        // falls through to the skip handler.
        switch (i) {
            case 0:
                UiManager.onStopButtonClick(uiManager, view);
                return;
            case 1:
                UiManager.onUnmuteButtonClick(uiManager, view);
                return;
            case 2:
                UiManager.onTurnUpVolumeClick(uiManager, view);
                return;
            case 3:
                UiManager.onMuteButtonClick(uiManager, view);
                return;
            default:
                UiManager.onSkipButtonClick(uiManager, view);
                return;
        }
    }
}
