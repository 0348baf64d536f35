// Stand-in for Amazon Publisher Services' DTBAdRequest: answers on the main looper with a bid for the
// requested sizes, or a failure when AdRegistration.failBids is set.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdRegistration.failBids) {
                callback.onFailure(new AdError("No bid"));
            } else {
                callback.onSuccess(new DTBAdResponse(new ArrayList<>(sizes)));
            }
        });
    }
}
