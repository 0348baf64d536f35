/*
 * Runnable that calls prepare on the held RenlaRixOmniAd when kind is 0 and destroy for any other
 * kind, so each instance performs exactly one of the two.
 */
package com.renlarix.sdk;

public final class OmniAdTask implements Runnable {

    public final RenlaRixOmniAd ad;
    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: RenlaRixOmniAd.prepare(this.ad);
                return;
            default: RenlaRixOmniAd.destroy(this.ad);
                return;
        }
    }

    public OmniAdTask(RenlaRixOmniAd renlaRixOmniAd, int kind) {
        this.kind = kind;
        this.ad = renlaRixOmniAd;
    }
}
