/*
 * Runnable that defers one action on a stored MRAIDView, picked by tag b when run, such as closing
 * the view or firing a state change event.
 */
package net.pubnative.lite.sdk.mraid;

public final class c_2 implements Runnable {
    public final /* synthetic */ int b;
    public final /* synthetic */ MRAIDView c;

    public /* synthetic */ c_2(MRAIDView mraidView, int i) {
        this.b = i;
        this.c = mraidView;
    }

    @Override
    public final void run() {
        // Tags 0 to 6 each select one call; any other value, including negatives, falls through to
        // MRAIDView.i, so an unknown tag still runs a call.
        switch (b) {
            case 0:
                MRAIDView.MRAIDWebViewClient.b(c);
                return;
            case 1:
                c.close();
                return;
            case 2:
                c.fireStateChangeEvent();
                return;
            case 3:
                MRAIDView.b(c);
                return;
            case 4:
                MRAIDView.e(c);
                return;
            case 5:
                MRAIDView.d(c);
                return;
            case 6:
                MRAIDView.f(c);
                return;
            default:
                MRAIDView.i(c);
        }
    }
}
