/*
 * Runnable bound to one RenlaRixOmniAd and one Position: kind 0 passes them to setPosition, and
 * any other kind to clearPosition. Both are fixed at construction, so each task applies one
 * change.
 */
package com.renlarix.sdk;

public final class OmniAdPositionTask implements Runnable {

    public final RenlaRixOmniAd.Position position;
    public final RenlaRixOmniAd ad;
    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: RenlaRixOmniAd.setPosition(this.ad, this.position);
                return;
            default: RenlaRixOmniAd.clearPosition(this.ad, this.position);
                return;
        }
    }

    public OmniAdPositionTask(RenlaRixOmniAd renlaRixOmniAd, RenlaRixOmniAd.Position position, int kind) {
        this.kind = kind;
        this.ad = renlaRixOmniAd;
        this.position = position;
    }
}
