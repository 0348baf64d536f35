// Stand-in for the ironSource (Unity LevelPlay) ads init: reports success on the main looper
// unless failInit is set.
package com.unity3d.ironsourceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;

public final class IronSourceAds {
    public enum AdFormat { BANNER, INTERSTITIAL, REWARDED, NATIVE_AD }

    /** Setting: make init fail. */
    public static boolean failInit;

    private IronSourceAds() {}

    public static void init(Context context, InitRequest request, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failInit) {
                listener.onInitFailed(new IronSourceError(508, "init failed"));
            } else {
                listener.onInitSuccess();
            }
        });
    }
}
