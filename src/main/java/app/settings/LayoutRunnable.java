/*
 * Runnable for a ConsentSectionView whose action depends on kind. With 0 it refreshes the view;
 * with any other value it reads the view's on-screen position and passes its top y coordinate and
 * its height to the expanded listener.
 */
package app.settings;

public final class LayoutRunnable implements Runnable {

    public final int kind;
    public final ConsentSectionView view;

    public LayoutRunnable(ConsentSectionView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ConsentSectionView.refresh(view);
                break;
            default:
                final int[] location = new int[]{0, 0};

                view.getLocationOnScreen(location);

                view.getOnExpandedListener().invoke(location[1], view.getHeight());
        }
    }
}
