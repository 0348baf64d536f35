package com.renlarix.sdk;

import com.renlarix.sdk.config.ObservableConfigKey;
import com.renlarix.sdk.config.Observer;

/**
 * Kind 0 forwards the change to a BaseAdRenderer and any other kind to a RenlaRixRewardedAd;
 * target must match, or the cast throws.
 */
public final class ConfigChangeObserver implements Observer {

    public final Object target;
    public final int kind;

    @Override
    public final void onChanged(ObservableConfigKey key, Object value) throws Throwable {
        switch (this.kind) {
            case 0:                 ((BaseAdRenderer) this.target).onConfigPropertyChanged(key, value);
                break;
            default:                 RenlaRixRewardedAd.onConfigChanged((RenlaRixRewardedAd) this.target, key, value);
                break;
        }
    }

    public ConfigChangeObserver(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
