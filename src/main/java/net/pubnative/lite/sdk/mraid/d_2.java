/*
 * Runnable that defers a static call on a stored object chosen by tag b.
 */
package net.pubnative.lite.sdk.mraid;

public final class d_2 implements Runnable {
    public final /* synthetic */ int b;
    public final /* synthetic */ Object c;

    public /* synthetic */ d_2(Object obj, int i) {
        this.b = i;
        this.c = obj;
    }

    @Override
    public final void run() {
        // Tags 0 and 1 cast the object to MRAIDWebViewClient and any other tag to
        // MRAIDInterstitial, so a mismatched object throws ClassCastException when run.
        switch (b) {
            case 0:
                MRAIDView.MRAIDWebViewClient.c((MRAIDView.MRAIDWebViewClient) c);
                return;
            case 1:
                MRAIDView.MRAIDWebViewClient.a((MRAIDView.MRAIDWebViewClient) c);
                return;
            default:
                MRAIDInterstitial.c0((MRAIDInterstitial) c);
        }
    }
}
