package com.renlarix.sdk;

/**
 * For kind 1 the listener field must hold a RenlaRixOmniAd.AdState; kind 0 needs a
 * RenlaRixRewardedAd$1 target, and other kinds need a RenlaRixRewardedAd.
 */
public final class AdListenerTask implements Runnable {

    public final Object target;
    public final Object listener;
    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:                 RenlaRixRewardedAd$1.notifyListener((RenlaRixRewardedAd$1) this.target, (RenlaRixRewardedAd.Listener) this.listener);
                break;
            case 1:                 RenlaRixOmniAd.setState((RenlaRixOmniAd) this.target, (RenlaRixOmniAd.AdState) this.listener);
                break;
            default:                 RenlaRixRewardedAd.setListener((RenlaRixRewardedAd) this.target, (RenlaRixRewardedAd.Listener) this.listener);
                break;
        }
    }

    public AdListenerTask(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.target = obj;
        this.listener = obj2;
    }
}
