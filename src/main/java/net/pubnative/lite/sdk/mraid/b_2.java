/*
 * Runnable that defers a static MRAIDView call with a stored view and string, choosing the call by
 * tag b.
 */
package net.pubnative.lite.sdk.mraid;

public final class b_2 implements Runnable {
    public final /* synthetic */ int b;
    public final /* synthetic */ MRAIDView c;
    public final /* synthetic */ String f;

    public /* synthetic */ b_2(MRAIDView mraidView, String str, int i) {
        this.b = i;
        this.c = mraidView;
        this.f = str;
    }

    @Override
    public final void run() {
        // Tag 0 runs MRAIDView.c with the view and string; any other tag runs MRAIDView.a.
        switch (b) {
            case 0:
                MRAIDView.c(c, f);
                return;
            default:
                MRAIDView.a(c, f);
        }
    }
}
