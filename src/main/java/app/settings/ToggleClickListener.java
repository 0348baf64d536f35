/*
 * Click listener for a ConsentSectionView. It flips the view's isOpen flag and passes the new
 * state to the view's onToggle callback. Both kind branches run the same steps, so kind does not
 * change the behavior.
 */
package app.settings;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {

    public final int kind;
    public final ConsentSectionView view;

    public ToggleClickListener(ConsentSectionView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView) {
        switch (kind) {
            case 0:
                boolean isToggleOn = !view.isOpen;
                // The flag is stored before the callback runs, so the callback sees the new state
                // on the view as well.
                view.isOpen = isToggleOn;
                view.onToggle.invoke(isToggleOn);
                break;

            default:
                isToggleOn = !view.isOpen;
                view.isOpen = isToggleOn;
                view.onToggle.invoke(isToggleOn);
        }
    }
}
