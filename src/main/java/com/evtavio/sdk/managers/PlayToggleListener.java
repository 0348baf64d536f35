package com.evtavio.sdk.managers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Serves as the click listener for either an info icon or a report button, chosen by which
 * constructor built it. Each click forwards the manager, the button, the icon and the clicked view
 * to one static UiManager handler.
 */
public final class PlayToggleListener implements View.OnClickListener {
    public final int mode;
    public final UiManager manager;
    public final Button button;
    public final ImageView icon;

    /**
     * Passing the Button before the ImageView sets mode 1, so clicks go to onReportButtonClick.
     */
    public PlayToggleListener(UiManager uiManager, Button button, ImageView imageView) {
        this.mode = 1;
        this.manager = uiManager;
        this.button = button;
        this.icon = imageView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ImageView imageView = this.icon;
                Button button = this.button;
                UiManager.onInfoIconClick(this.manager, button, imageView, view);
                return;
            default:
                Button button2 = this.button;
                ImageView imageView2 = this.icon;
                UiManager.onReportButtonClick(this.manager, button2, imageView2, view);
                return;
        }
    }

    /**
     * Passing the ImageView before the Button sets mode 0, so clicks go to onInfoIconClick.
     */
    public PlayToggleListener(UiManager uiManager, ImageView imageView, Button button) {
        this.mode = 0;
        this.manager = uiManager;
        this.icon = imageView;
        this.button = button;
    }
}
